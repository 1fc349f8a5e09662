package com.zennono.hula.smilies.listener;

/**
 * Passes a page type and item id on to the host.
 */
public interface SmiliesListener {

    /**
     * select smilies when long clicking smilies item
     */
    void onSmiliesSelected(int msgType, String code);

    /**
     * callback on clicking smilies item
     */
    void onSmiliesClicked(int msgType, String code);
}
