package com.zennono.hula.core.tools;

/**
 * The outcome of a file check: code 1 means passed; otherwise reason says why not.
 */
public class ValidateResult {

    /**
     * Starts at 0, so a result whose code is never set is not passed.
     */
    private int code;
    private String reason;

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isPassed() {
        return code == 1;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
