package com.zennono.hula.core.db.model;

/**
 * A music file on the device (live_music_info) that can be added to the voice room's play list;
 * letter is the first letter of its name, which the list groups by.
 */
public class LiveMusic extends DBModel {
    private static final long serialVersionUID = -4873519066734580932L;

    private String file;
    private String dir;
    private String name;
    private String letter;
    /**
     * added has a setter but no getter in this class.
     */
    private boolean added;

    public LiveMusic() {
    }

    /**
     * Builds an entry with only letter set, so file, dir and name stay null.
     */
    public LiveMusic(String letter) {
        this.letter = letter;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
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

    public void setAdded(boolean added) {
        this.added = added;
    }
}
