package com.zennono.hula.smilies.data;

/**
 * One cell of a smilies page: its id (the code typed for a static smilie, the name sent for a
 * common one), its shown name, its icon (a drawable resource id in decimal for a static smilie,
 * an asset path for a common one) and its animation's asset path.
 */
public class SmiliesItem {

    /**
     * The code typed for a static smilie, or the name sent for a common one.
     */
    private String id;
    private String name;
    /**
     * A drawable id in decimal for a static smilie, or an asset path for a common one.
     */
    private String icon;
    private String anim;

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getIcon() {

        return icon;
    }

    public void setIcon(String icon) {

        this.icon = icon;
    }

    public String getAnim() {

        return anim;
    }

    public void setAnim(String anim) {

        this.anim = anim;
    }
}
