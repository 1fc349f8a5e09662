package com.zennono.hula.contact.data;

/**
 * One friend in the contact list. A temp item's user is not cached yet, so it has no name or
 * letter.
 */
public class ContactItem {
    private int userId;
    private String avatar;
    private String name;
    private String letter;
    private boolean temp;

    /**
     * userId is fixed here and has no setter. The other fields start as null, and temp starts as
     * false.
     */
    public ContactItem(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
