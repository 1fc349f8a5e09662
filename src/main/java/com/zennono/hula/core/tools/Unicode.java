/*
 * Holds the Unicode bidirectional formatting characters as char constants, for inserting marks,
 * embeddings, overrides and isolates into text whose direction must be controlled.
 */
package com.zennono.hula.core.tools;

public class Unicode {
    public static final char LRM = '\u200E'; // \u200E:LEFT-TO-RIGHT

    public static final char RLM = '\u200F'; // \u200F:RIGHT-TO-LEFT

    public static final char ALM = '\u061C';

    public static final char LRE = '\u202A';

    public static final char RLE = '\u202B';

    public static final char PDF = '\u202C';

    public static final char LRO = '\u202D';

    public static final char RLO = '\u202E';

    /**
     * Isolates LRI, RLI and FSI are closed by PDI; embeddings and overrides are closed by PDF.
     */
    public static final char LRI = '\u2066';

    public static final char RLI = '\u2067';

    public static final char PDI = '\u2069';

    public static final char FSI = '\u2068';
}
