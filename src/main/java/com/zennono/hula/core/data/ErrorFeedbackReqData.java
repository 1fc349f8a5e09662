/*
 * Sends caller-set text as its params; getParams returns null until setData is called.
 */
package com.zennono.hula.core.data;

public class ErrorFeedbackReqData extends AuthReqData {
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getParams() {
        return data;
    }
}
