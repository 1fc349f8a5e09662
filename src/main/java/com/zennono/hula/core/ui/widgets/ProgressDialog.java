/*
 * Titleless dialog that shows a title, a progress bar and a "(current/max)" counter. It is 72dp
 * narrower than the screen and is not cancelled by touches outside it. Every constructor runs
 * init(), which inflates the layout, looks up the views and sets the width. setMax and setProgress
 * each rebuild the counter from both stored values, so they can be called in any order.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class ProgressDialog extends Dialog {
    private LinearLayout progress_tip_ll;
    private TextView     progress_tip_title_tv;
    private TextView     progress_tip_text_tv;
    private ProgressBar  progress_tip_pb;

    private int          max     = 0;
    private int          current = 0;
    private Context      context;

    public ProgressDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ProgressDialog(Context context,
                          int themeResId) {
        super(context,
              themeResId);
        this.context = context;
        init();
    }

    protected ProgressDialog(Context context,
                             boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context,
              cancelable,
              cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_progress_tip_layout);
        this.setCanceledOnTouchOutside(false);

        progress_tip_ll = (LinearLayout)findViewById(R.id.progress_tip_ll);
        progress_tip_title_tv = (TextView)findViewById(R.id.progress_title_tv);
        progress_tip_text_tv = (TextView)findViewById(R.id.progress_text_tv);
        progress_tip_pb = (ProgressBar)findViewById(R.id.progress_num_pb);
        initWindowSize();
    }

    private void initWindowSize() {
        // The cast requires progress_tip_ll to sit inside a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams windowLp = (LinearLayout.LayoutParams)progress_tip_ll.getLayoutParams();
        windowLp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 72);
        progress_tip_ll.setLayoutParams(windowLp);
    }

    @Override
    public void setTitle(int resId) {
        // Overrides Dialog.setTitle so resource titles go to the custom title view rather than the
        // window title, which FEATURE_NO_TITLE removed.
        this.setTitle(context.getResources().getString(resId));
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous title stays.
        if (!StringUtils.isNullOrEmpty(title)) {
            progress_tip_title_tv.setText(title);
        }
    }

    public void setMax(int max) {
        this.max = max;
        progress_tip_pb.setMax(max);
        // For example, setMax(10) while current is still 0 shows (0/10), and a later
        // setProgress(3) shows (3/10).
        progress_tip_text_tv.setText("(" + current + "/" + max + ")");
    }

    public void setProgress(int currentProgress) {
        this.current = currentProgress;
        progress_tip_pb.setProgress(currentProgress);
        progress_tip_text_tv.setText("(" + current + "/" + max + ")");
    }
}
