/*
 * A modal confirmation dialog with a content text and confirm and cancel buttons. The back key and
 * outside touches cannot close it, so only the two buttons do. Confirm closes the dialog and then
 * calls the listener, while cancel only closes it. setContent and setListener can be called any
 * time after construction, since the views are bound in the constructor.
 */
package com.zennono.hula.lobby.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.lobby.R;

public class GameRoomDialog extends Dialog implements View.OnClickListener {

    private TextView mContentView;
    private OnDialogListener mListener;

    public GameRoomDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        // The layout must be set before initView, because findViewById there needs the inflated
        // content.
        setContentView(R.layout.dialog_game_room_layout);
        initView();
    }

    private void initView() {
        // This works together with onKeyDown, which blocks the back key, so the user has to pick a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mContentView = findViewById(R.id.game_room_content_tv);
        TextView confirmView = findViewById(R.id.game_room_confirm_tv);
        TextView cancelView = findViewById(R.id.game_room_cancel_tv);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_room_cancel_tv) {
            dismiss();
        } else if (id == R.id.game_room_confirm_tv) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirmEnter();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The only callback is for confirm, and cancel notifies no one.
     */
    public interface OnDialogListener {
        void onConfirmEnter();
    }
}
