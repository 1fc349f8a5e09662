/*
 * Data for one label: a numeric id, display text, an arbitrary extra object and a checked flag.
 * Each setter returns the same instance, so calls can be chained while an entry is built before it
 * is passed to LabelGroupView.
 */
package com.zennono.hula.core.ui.widgets.label;

public class LabelItemInfo {

    private int lid;

    private String text;

    private Object extend;

    private boolean checked;

    public int getLid() {
        return lid;
    }

    public LabelItemInfo setLid(int lid) {
        this.lid = lid;
        return this;
    }

    public String getText() {
        return text;
    }

    public LabelItemInfo setText(String text) {
        this.text = text;
        return this;
    }

    public Object getExtend() {
        return extend;
    }

    public LabelItemInfo setExtend(Object extend) {
        this.extend = extend;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public LabelItemInfo setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
