package com.zennono.hula.message.item;

/**
 * One row of a group's member lists: the member's uid (or a negative action code for the add and
 * remove cells), the name and avatar shown, the first letter it is sorted and indexed by, and
 * whether it still waits for the user's details (temp).
 */
public class MemberItem {

    /**
     * A negative value is an action code, not a user.
     */
    private int uid;
    private String name;
    private String avatar;
    /**
     * The list sorts by this letter and indexes by it.
     */
    private String letter;
    /**
     * True until the user's details have been fetched.
     */
    private boolean temp;

    /**
     * For the add and remove cells.
     */
    public MemberItem() {

    }

    public MemberItem(int uid) {

        this.uid = uid;
    }

    public int getUid() {

        return uid;
    }

    public void setUid(int uid) {

        this.uid = uid;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getAvatar() {

        return avatar;
    }

    public void setAvatar(String avatar) {

        this.avatar = avatar;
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
