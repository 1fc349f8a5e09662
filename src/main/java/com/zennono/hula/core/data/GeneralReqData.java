package com.zennono.hula.core.data;

import java.io.Serializable;

/**
 * General request: the paging window sent beside the body, and the body from getParams.
 */
public abstract class GeneralReqData implements Serializable {
    private double start;
    private double end;

    /**
     * Builds a request whose body is an empty string; start and end stay 0 until they are set.
     */
    public static GeneralReqData newInstance() {
        return new GeneralReqData() {
            @Override
            public String getParams() {
                return "";
            }
        };
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public abstract String getParams();
}
