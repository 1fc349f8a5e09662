package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 17 in IMMessage.parseExtend: three plain ints whose meaning the
 * message kind gives (a gift: receiver, item, count; a notification: int0 1 marks int1 as a quest
 * id).
 */
public class IMExtendA extends IMExtend {
    private static final long serialVersionUID = 3370521885936128705L;

    private int int0;
    private int int1;
    private int int2;

    public IMExtendA() {
        super();
    }

    public IMExtendA(String content) {
        super(content);
    }

    public int getInt0() {
        return int0;
    }

    public void setInt0(int int0) {
        this.int0 = int0;
    }

    public int getInt1() {
        return int1;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public int getInt2() {
        return int2;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        int0 = content.optInt("int0");
        int1 = content.optInt("int1");
        int2 = content.optInt("int2");
    }

    @Override
    protected void build(JSONObject content) {
        // Writes the same three keys that parse reads. Renaming a key on one side only would stop
        // the values round-tripping.
        super.build(content);
        putInt(content, "int0", int0);
        putInt(content, "int1", int1);
        putInt(content, "int2", int2);
    }
}
