package com.zennono.hula.contact.data;

import com.zennono.hula.core.utils.PinyinUtils;

/**
 * One row of the contact picker: type 0 the header, 1 a letter group, 2 a friend. titleX and
 * contentX hold the pinyin of the title and content, one entry per character.
 */
public class FriendItem {
    private int uid;
    private int type;
    private String avatar;
    private String title;
    private String content;
    private String[] titleX;
    private String[] contentX;
    private String letter;
    private boolean temp;
    private boolean enable;

    /**
     * type is 0 here, so an item made this way is a header row until setType changes it.
     */
    public FriendItem() {
    }

    public FriendItem(int type) {
        this.type = type;
    }

    public FriendItem(String letter, int type) {
        this.letter = letter;
        this.type = type;
    }

    /**
     * The title's first letter, upper-cased (pinyin for a Chinese character), or null.
     */
    public String getFirstLetter() {
        // This reads title on every call, so it follows setTitle; the stored letter is kept apart
        // and may differ from it.
        return PinyinUtils.getFirstLetter(title);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setting the title does not update titleX, so set both together.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Setting the content does not update contentX, so set both together.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String[] getTitleX() {
        return titleX;
    }

    public void setTitleX(String[] titleX) {
        this.titleX = titleX;
    }

    public String[] getContentX() {
        return contentX;
    }

    public void setContentX(String[] contentX) {
        this.contentX = contentX;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * enable starts as false for every row until it is set here.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
