package com.elrotec.framework.hack;

import java.util.List;

/**
 * The Android internals that SysHacks could not find, all in one exception.
 */
public class AssertionArrayException extends Exception {

    public AssertionArrayException(List<String> failures) {
        // e.g. two failures give "2 hack(s) failed: [a, b]".
        super(failures.size() + " hack(s) failed: " + failures);
    }
}
