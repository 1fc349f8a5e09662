/*
 * Gender codes 0 to 3 plus a parser that maps text to them.
 */
package com.zennono.hula.core.data.constant;

public class Gender {

    public static final int UNKNOWN = 0;

    public static final int MALE = 1;

    public static final int FEMALE = 2;

    public static final int OTHER = 3;

    public static int parse(String gender) {
        // The null check must come first because switching on a null String throws
        // NullPointerException, so null maps to UNKNOWN; "male" maps to MALE.
        if (gender == null) {
            return Gender.UNKNOWN;
        }
        switch (gender) {
            case "male":
                return Gender.MALE;
            case "":
                return Gender.FEMALE;
            default:
                return Gender.OTHER;
        }
    }

}
