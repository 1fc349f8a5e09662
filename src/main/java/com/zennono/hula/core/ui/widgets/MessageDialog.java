/*
 * Wraps an AlertDialog behind a chainable API that works both before and after the dialog exists.
 * Until the first show(), every setter writes to mBuilder; after that, setters write to the live
 * mDialog, so text and buttons can change while it is on screen. show() builds the dialog once,
 * then reuses it, and recolors its buttons after each show. Both buttons send their clicks to this
 * object's onClick, which forwards them to the optional confirm and cancel listeners. Because of
 * this, those listeners can be set or replaced at any time, even after show().
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.zennono.hula.core.R;

public class MessageDialog implements DialogInterface.OnClickListener {

    private Context        mContext;

    // We use a Builder to create Dialog, if we have no AlertDIalog.
    private AlertDialog.Builder mBuilder;
    // When we have a Alert Dialog, use this dialog.
    private AlertDialog mDialog;

    // Confirm button and Cancel button click listeners.
    private OnDialogConfirmListener mConfirmListener;
    private OnDialogCancelListener  mCancelListener;

    public interface OnDialogConfirmListener {
        void onConfirm();
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }

    /**
     * Every dialog built here uses the AppCompat light alert theme. The builder is created right
     * away so setters can run straight after construction.
     */
    public MessageDialog(Context context) {
        this.mContext = context;
        mBuilder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public MessageDialog setTitleText(int resId) {
        if (mDialog != null)
            mDialog.setTitle(resId);
        else
            mBuilder.setTitle(resId);
        return this;
    }

    public MessageDialog setTitleText(String title) {
        if (mDialog != null)
            mDialog.setTitle(title);
        else
            mBuilder.setTitle(title);
        return this;
    }

    public MessageDialog setContent(int resId) {
        if (mDialog != null)
            mDialog.setMessage(mContext.getString(resId));
        else
            mBuilder.setMessage(resId);
        return this;
    }

    public MessageDialog setContent(String content) {
        if (mDialog != null)
            mDialog.setMessage(content);
        else
            mBuilder.setMessage(content);
        return this;
    }

    /**
     * Resource ids are resolved to strings here, so both overloads share one path through the
     * String version.
     */
    public MessageDialog setConfirmBtn(int resId) {
        return setConfirmBtn(mContext.getString(resId));
    }

    public MessageDialog setCancelBtn(int resId) {
        return setCancelBtn(mContext.getString(resId));
    }

    public MessageDialog setConfirmBtn(String btnText) {
        if (mDialog != null) {
            // On a dialog that already exists, setButton records the label and click target. The
            // setText on the next line updates the button that is already displayed.
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText, this);
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(btnText);
        } else
            mBuilder.setPositiveButton(btnText, this);
        return this;
    }

    public MessageDialog setCancelBtn(String btnText) {
        if (mDialog != null) {
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText, this);
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(btnText);
        } else
            mBuilder.setNegativeButton(btnText, this);
        return this;
    }

    public MessageDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mDialog != null)
            mDialog.setOnDismissListener(dismissListener);
        else
            mBuilder.setOnDismissListener(dismissListener);
        return this;
    }

    /**
     * Only the field is stored. onClick reads it at click time, so a listener set after show()
     * still receives clicks.
     */
    public MessageDialog setOnDialogConfirmListener(OnDialogConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public MessageDialog setOnDialogCancelListener(OnDialogCancelListener listener) {
        mCancelListener = listener;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        if (mDialog != null)
            mDialog.setCancelable(cancelable);
        else
            mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * Unlike the other setters, this has no builder branch. It only takes effect once show() has
     * created the dialog, and a value passed earlier is not kept.
     */
    public MessageDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (mDialog != null)
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * False before the first show(), since the dialog does not exist yet.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        // Any exception from creating, showing or recoloring is printed and swallowed, so the
        // caller gets no error and only isShowing() reveals the outcome.
        try {
            // The dialog is created only on the first call. Later calls reshow the same instance,
            // which keeps the changes made through the live-dialog branches of the setters.
            if (mDialog == null) {
                mDialog = mBuilder.create();
                mDialog.show();
            } else {
                mDialog.show();
            }
            // Runs after show() so that the dialog's buttons have been created and getButton can
            // return them.
            setButtons();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Confirm gets the light button color and cancel gets the dark one. A button that getButton
     * returns as null is skipped.
     */
    private void setButtons() {
        Button confirmBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelBtn = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (confirmBtn != null)
            confirmBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorDialogLightBtn));
        if (cancelBtn != null)
            cancelBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorDialogDarkBtn));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive and negative buttons are mapped. Any other value, such as a neutral
        // button, does nothing, and a click with no listener set is dropped.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (mCancelListener != null)
                    mCancelListener.onCancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (mConfirmListener != null)
                    mConfirmListener.onConfirm();
                break;
        }
    }
}
