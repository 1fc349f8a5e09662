/*
 * Dialog that shows a QR code card for either a user or a chat group. The constructor inflates the
 * layout and sizes the window. The user overloads build a payload with a user type marker, the
 * user's id and the viewer's uid, then place the avatar or a default icon inside the code. The
 * avatar is loaded asynchronously, and a spinning loading view shows while it arrives. The group
 * overloads build a payload with a group type marker and the group id. That code is drawn at once
 * with no embedded image, and the user-only area and gender views are hidden.
 */
package com.zennono.hula.code;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.code.utils.QRCodeUtils;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.simple.SimpleViewTarget;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class QRCodeDialog extends Dialog {

    private GroupImageView mAvatarView;
    private TextView mNameView;
    private ImageView mGenderView;
    private TextView mAreaView;
    private ImageView mImageView;
    private TextView mTipView;
    private ImageView mLoadingView;

    public QRCodeDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qr_code_layout);
        initView();
        initWindowSize();
    }

    private void initView() {
        mAvatarView = (GroupImageView) findViewById(R.id.qr_code_user_avatar_iv);
        mNameView = (TextView) findViewById(R.id.qr_code_name_tv);
        mGenderView = (ImageView) findViewById(R.id.qr_code_gender_iv);
        mAreaView = (TextView) findViewById(R.id.qr_code_area_tv);
        mImageView = (ImageView) findViewById(R.id.qr_code_image_iv);
        mTipView = (TextView) findViewById(R.id.qr_code_tip_iv);
        mLoadingView = (ImageView) findViewById(R.id.qr_code_loading_iv);
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is centred and 84dp narrower than the screen. For example, a 1080px
            // screen at density 3 gives 1080 - 252 = 828px.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 84f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public void show(UserObject user) {
        // Uses the raw nickname from the user object as the displayed name.
        show(user.getAvatarUrl(), user.getNickName(), user.getSex(), user.getRegion(), user.getUid());
    }

    public void show(String url, String name, int gender, String area, int uid) {
        // The dialog is shown before its views are filled, so the loading spinner can be seen
        // while the avatar downloads.
        super.show();
        // The last pair records the viewer's own uid as the producer of the code.
        String qrData = QRDataUtils.synthesize(Config.getCodeUrl(),
                Config.TYPE_KEY, Config.TYPE_USER,
                Config.USER_KEY, uid,
                Config.CODE_ID, AppData.getUid());
        mAvatarView.load(url, false);
        mNameView.setText(name);
        HulaTools.setUserGenderImage(mGenderView, gender);
        String a = AreaManager.getName(area, true);
        mAreaView.setText(a);
        mAreaView.setVisibility(StringUtils.isEmpty(a) ? View.GONE : View.VISIBLE);
        mGenderView.setVisibility(View.VISIBLE);
        mTipView.setText(R.string.scan_code_make_friend);
        // An empty URL takes the synchronous path with the default avatar drawable.
        if (StringUtils.isEmpty(url)) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_default_avatar);
            Bitmap target = QRCodeUtils.createQRCodeBitmap(qrData, defaultBitmap);
            mImageView.setImageBitmap(target);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            // Clears any code from an earlier show() so a reused dialog does not show the previous
            // QR while the new avatar loads.
            mImageView.setImageDrawable(null);
            ImageLoader.loadTarget(getContext(), url, "_128x128", new SimpleViewTarget() {
                @Override
                public void onBitmapStarted() {
                    /*生成二维码中*/
                    showLoading();
                }

                @Override
                public void onBitmapFailed() {
                    dismissLoading();
                    // Qualified with QRCodeDialog.this to reach the dialog's context from inside
                    // the anonymous callback. On failure the image stays cleared.
                    String info = QRCodeDialog.this.getContext().getString(R.string.create_qr_code_failed);
                    Toast.makeText(QRCodeDialog.this.getContext(), info, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    Bitmap target = QRCodeUtils.createQRCodeBitmap(qrData, bitmap);
                    mImageView.setImageBitmap(target);
                    mImageView.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            });
        }
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Rotates about the view's centre. Ending at 359 rather than 360 keeps the first and last
        // frames of each repeat from being the same angle.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // One turn takes 800ms and repeats until dismissLoading clears the animation.
        rotateAnimation.setDuration(800);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mLoadingView.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    private void dismissLoading() {
        // Clearing the animation stops the endless repeat before the view is hidden.
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    public void show(ChatGroup group) {
        // update(false) is called on the group before its icon, name and gid are read.
        group.update(false);
        show(group.getGroupIcon(), group.getName(), group.getGid());
    }

    public void show(String[] icon, String name, String gid) {
        super.show();
        // A null icon array falls back to the placeholder drawable. A non-null array is loaded as
        // a group image.
        if (icon != null) {
            mAvatarView.load(icon, true);
        } else {
            mAvatarView.load(R.drawable.default_place_holder);
        }
        // A null or empty name shows the generic chat group label.
        if (!StringUtils.isNullOrEmpty(name)) {
            mNameView.setText(name);
        } else {
            mNameView.setText(R.string.chat_group);
        }
        String qrData = QRDataUtils.synthesize(Config.getCodeUrl(),
                Config.TYPE_KEY, Config.TYPE_GROUP,
                Config.GROUP_KEY, gid,
                Config.CODE_ID, AppData.getUid());
        // Group codes embed no avatar and are drawn synchronously, so no spinner is used here.
        Bitmap target = QRCodeUtils.createQRCodeBitmap(qrData);
        mImageView.setImageBitmap(target);
        // Area and gender apply only to users, so they are hidden in case an earlier user show()
        // made them visible.
        mAreaView.setVisibility(View.GONE);
        mGenderView.setVisibility(View.GONE);
        mTipView.setText(R.string.scan_code_add_group);
    }

    @Override
    public void dismiss() {
        // Only delegates to Dialog. An avatar load still running may call back after the dialog
        // closes.
        super.dismiss();
    }
}
