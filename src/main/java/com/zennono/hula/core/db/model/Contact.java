/*
 * Serializable bean for one address-book contact: id, name, phone, a friend value, registration
 * and sync flags, extra text and a time. toString renders all of these as JSON text.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends DBModel {
    private static final long serialVersionUID = 282295812853704139L;
    private int fid;
    private String name;
    private String phone;
    private int friend;
    private boolean register;
    private boolean sync;
    private String extend;
    private long time;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // All eight fields are written. A null name, phone or extend is left out, because
        // org.json's put removes the key for a null value. A JSONException is printed, and the
        // partial object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("fid", fid);
            json.put("name", name);
            json.put("phone", phone);
            json.put("friend", friend);
            json.put("sync", sync);
            json.put("register", register);
            json.put("extend", extend);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
