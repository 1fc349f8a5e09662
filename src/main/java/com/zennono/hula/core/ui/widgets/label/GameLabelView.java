/*
 * Label view that shows the bound LabelItemInfo's text. A TextView is inflated from a layout and
 * added as a child in the constructor, and onInitData copies the text into it each time the group
 * rebinds.
 */
package com.zennono.hula.core.ui.widgets.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zennono.hula.core.R;

public class GameLabelView extends LabelItemView {

    TextView text_view;

    public GameLabelView(Context context) {
        super(context);
        text_view = ((TextView) LayoutInflater.from(context).inflate(R.layout.view_game_label_layout, null));
        this.addView(text_view);
    }

    @Override
    public void onInitData() {
        text_view.setText(getLabelInfo().getText());
    }

    @Override
    public void onSetChecked(boolean checked) {

    }
}
