package com.zennono.hula.search.result;

/**
 * One game hit; the title may carry highlight spans.
 */
public class SearchGameResult {
    private int gameId;
    private String icon;
    /**
     * This is a CharSequence so highlight spans survive; a String would drop them.
     */
    private CharSequence title;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
