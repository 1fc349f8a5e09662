/*
 * Builds a custom action bar: a home icon, a title and a menu slot that shows either a text or an
 * image. The child views are looked up from layout content already inside this RelativeLayout, and
 * this happens only on the first init call. Until then the bar is hidden and the view fields are
 * null. Clicks on the home icon and on the menu text or image are sent to one OnActionbarListener.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ViewTools;

public class ActionbarView extends RelativeLayout implements View.OnClickListener {
    private ImageView custom_actionbar_home_iv;
    private TextView custom_actionbar_title_tv;
    private FrameLayout custom_actionbar_menu_fl;
    private TextView custom_actionbar_menu_tv;
    private ImageView custom_actionbar_menu_iv;
    private OnActionbarListener mListener;
    /**
     * Makes sure initView runs only once, however many times init is called.
     */
    private boolean mInitialized;

    public ActionbarView(Context context) {
        super(context);
    }

    public ActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The child ids must already be in this layout when this runs, or findViewById returns null
     * and the setOnClickListener calls below throw.
     */
    private void initView() {
        custom_actionbar_home_iv = findViewById(R.id.custom_actionbar_home_iv);
        custom_actionbar_title_tv = findViewById(R.id.custom_actionbar_title_tv);
        custom_actionbar_menu_fl = findViewById(R.id.custom_actionbar_menu_fl);
        custom_actionbar_menu_tv = findViewById(R.id.custom_actionbar_menu_tv);
        custom_actionbar_menu_iv = findViewById(R.id.custom_actionbar_menu_iv);

        custom_actionbar_home_iv.setOnClickListener(this);
        custom_actionbar_menu_tv.setOnClickListener(this);
        custom_actionbar_menu_iv.setOnClickListener(this);

        ViewTools.setViewFlip(custom_actionbar_home_iv);
        // The bar stays hidden until init makes it visible.
        setVisibility(GONE);
        // Makes the bar itself clickable, so taps on its empty area are taken here and do not fall
        // through to views behind it; onClick forwards only the three button ids.
        setOnClickListener(this);
    }

    /**
     * Can be called again to swap the listener, home visibility and title; only the first call
     * looks up the views.
     */
    public void init (boolean home, String title, OnActionbarListener listener) {
        if (!mInitialized) {
            initView();
            mInitialized = true;
        }
        setVisibility(VISIBLE);
        mListener = listener;
        setShowHome(home);
        setTitleText(title);
    }

    /**
     * Unlike the setters below, this has no null check, so calling it before init throws.
     */
    public void setShowHome (boolean home){
        if (home) {
            custom_actionbar_home_iv.setVisibility(VISIBLE);
        } else {
            custom_actionbar_home_iv.setVisibility(GONE);
        }
    }

    public void setTitleText (String title) {
        if (custom_actionbar_title_tv==null){
            return;
        }
        custom_actionbar_title_tv.setText(title);
    }

    /**
     * Text and image menus share one slot: showing one hides the other. Both overloads need init
     * to have run first.
     */
    public void createTextMenu(int stringRes) {
        custom_actionbar_menu_iv.setVisibility(GONE);
        custom_actionbar_menu_tv.setVisibility(VISIBLE);
        custom_actionbar_menu_tv.setText(stringRes);
    }

    public void createTextMenu(String string) {
        custom_actionbar_menu_iv.setVisibility(GONE);
        custom_actionbar_menu_tv.setVisibility(VISIBLE);
        custom_actionbar_menu_tv.setText(string);
    }

    /**
     * A resource id of 0 clears the image but still leaves the image slot visible.
     */
    public void createImageMenu(int drawableResId) {
        custom_actionbar_menu_tv.setVisibility(GONE);
        custom_actionbar_menu_iv.setVisibility(VISIBLE);
        if (drawableResId != 0) {
            custom_actionbar_menu_iv.setImageResource(drawableResId);
        } else {
            custom_actionbar_menu_iv.setImageDrawable(null);
        }
    }

    public void setMenuText(String menuText) {
        if (custom_actionbar_menu_tv==null){
            return;
        }
        custom_actionbar_menu_tv.setText(menuText);
    }

    public void setMenuIcon(int menuIconResId) {
        if (custom_actionbar_menu_iv==null){
            return;
        }
        custom_actionbar_menu_iv.setImageResource(menuIconResId);
    }

    public void setMenuEnabled(boolean enabled) {
        if (custom_actionbar_menu_tv != null) {
            custom_actionbar_menu_tv.setEnabled(enabled);
        }
        if (custom_actionbar_menu_iv != null) {
            custom_actionbar_menu_iv.setEnabled(enabled);
        }
    }

    /**
     * Shows or hides the whole menu container, whichever of text or image is currently chosen
     * inside it.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            if (custom_actionbar_menu_fl != null) {
                custom_actionbar_menu_fl.setVisibility(VISIBLE);
            }
        } else {
            if (custom_actionbar_menu_fl != null) {
                custom_actionbar_menu_fl.setVisibility(GONE);
            }
        }
    }

    public TextView getTitleView() {
        return custom_actionbar_title_tv;
    }

    /**
     * Both the text menu and the image menu report the same onMenuItemClick, so the listener
     * cannot tell which form was tapped.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.custom_actionbar_home_iv) {
            if (mListener != null) {
                mListener.onHomeBtnClick();
            }
        } else if (vId == R.id.custom_actionbar_menu_tv) {
            if (mListener != null) {
                mListener.onMenuItemClick();
            }
        } else if (vId == R.id.custom_actionbar_menu_iv) {
            if (mListener != null) {
                mListener.onMenuItemClick();
            }
        }

    }

    /**
     * Implemented by the screen that owns the bar; set through init.
     */
    public interface OnActionbarListener {
        void onHomeBtnClick();
        void onMenuItemClick();
    }
}
