/*
 * Holds request fields (uid, sid, auth type, principal, credential) with getters and setters, and
 * is Serializable so an instance can be serialized whole. Subclasses such as ErrorFeedbackReqData
 * override getParams to return their own payload text; here it returns an empty string.
 */
package com.zennono.hula.core.data;

import java.io.Serializable;

public class AuthReqData implements Serializable {
    private int uid;
    private String sid;
    private int authType;
    private String principal;
    private String credential;

    public static AuthReqData newInstance() {
        // The anonymous subclass returns the same empty string as the base getParams.
        AuthReqData data = new AuthReqData() {
            @Override
            public String getParams() {
                return "";
            }
        };
        return data;
    }

    public AuthReqData() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSid() {
        // The string getters swap a null field for "" and store it, so they never return null.
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getPrincipal() {
        if (principal == null) {
            principal = "";
        }
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getCredential() {
        if (credential == null) {
            credential = "";
        }
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getParams() {
        return "";
    }
}
