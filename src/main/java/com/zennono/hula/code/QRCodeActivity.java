/*
 * Shows one user's profile card and a QR code for that user, which can be saved to the device.
 * onCreate first reads the uid from saved state or the launching intent, then binds views, then
 * fills them from the cached user record, then sets the title. The QR payload is built from the
 * code URL, a user type marker, the shown user's id and the viewer's own uid. The avatar, or a
 * default icon when there is no avatar URL, is placed inside the code. The finished bitmap is kept
 * in mBitmap for saving and is recycled in onDestroy.
 */
package com.zennono.hula.code;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.code.utils.QRCodeUtils;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleViewTarget;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.StringUtils;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "QRCodeActivity";
    /**
     * Stays 0 when the intent carries no "uid" extra.
     */
    private int mUserId;

    private GroupImageView mAvatarView;
    private TextView mNameView;
    private ImageView mGenderView;
    private TextView mAreaView;
    private ImageView mImageView;
    private TextView mSaveButton;
    private TextView mTipView;
    /**
     * Null until a QR code has been built. onClick checks for null before saving.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_layout);
        // Must run before initData and setActionBar, because both read mUserId.
        getBundle(savedInstanceState);
        initView();
        initData();
        setActionBar();
    }

    public void getBundle(Bundle bundle) {
        // A saved-state bundle takes priority over the intent, so a recreated activity shows the
        // same user.
        if (bundle == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
        } else {
            mUserId = bundle.getInt("uid");
        }
    }

    private void setActionBar() {
        // The title reads as the viewer's own code only when the shown uid equals the logged-in
        // uid.
        if (mUserId == AppData.getUid()) {
            initActionBar(true, R.string.my_qr_code);
        } else {
            initActionBar(true, R.string.his_qr_code);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mAvatarView = (GroupImageView) findView(R.id.qr_code_user_avatar_iv);
        mNameView = (TextView) findView(R.id.qr_code_name_tv);
        mGenderView = (ImageView) findView(R.id.qr_code_gender_iv);
        mAreaView = (TextView) findView(R.id.qr_code_area_tv);
        mImageView = (ImageView) findView(R.id.qr_code_image_iv);
        mSaveButton = (TextView) findView(R.id.qr_code_save_tv);
        mTipView = (TextView) findView(R.id.qr_code_tip_iv);
        mSaveButton.setOnClickListener(this);
        // Kept hidden until a QR bitmap is set, so no empty frame shows while the avatar loads.
        mImageView.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        UserObject user = Cache.getUserRepository().get(mUserId);
        // If the user is not cached, no view is filled, the code stays hidden and saving only logs
        // an error.
        if (user != null) {
            mAvatarView.load(user.getAvatarUrl(), false);
            mNameView.setText(Users.getName(user));
            HulaTools.setUserGenderImage(mGenderView, user.getSex());
            mGenderView.setVisibility(View.VISIBLE);
            String area = AreaManager.getName(user.getRegion(), true);
            mAreaView.setText(area);
            mAreaView.setVisibility(StringUtils.isEmpty(area) ? View.GONE : View.VISIBLE);
            mTipView.setText(R.string.scan_code_make_friend);
            // With no avatar URL the default avatar resource is embedded at once, so no loading
            // dialog is shown.
            if (StringUtils.isEmpty(user.getAvatarUrl())) {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_avatar);
                // CODE_ID carries the viewer's uid, not the shown user's, so the payload records
                // who produced the code.
                String qrData = QRDataUtils.synthesize(Config.getCodeUrl(),
                        Config.TYPE_KEY, Config.TYPE_USER,
                        Config.USER_KEY, user.getUid(),
                        Config.CODE_ID, AppData.getUid());
                mBitmap = QRCodeUtils.createQRCodeBitmap(qrData, defaultBitmap);
                mImageView.setImageBitmap(mBitmap);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                /*加载二维码的头像*/
                ImageLoader.loadTarget(this, user.getAvatarUrl(), "_128x128", new SimpleViewTarget() {
                    @Override
                    public void onBitmapStarted() {
                        /*生成二维码中*/
                        showLoadingDialog(R.string.create_qr_code_now);
                    }

                    @Override
                    public void onBitmapFailed() {
                        // On failure mBitmap stays null and the image stays hidden, so the save
                        // button does nothing but log.
                        dismissLoadingDialog();
                        showToast(R.string.create_qr_code_failed);
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        String qrData = QRDataUtils.synthesize(Config.getCodeUrl(),
                                Config.TYPE_KEY, Config.TYPE_USER,
                                Config.USER_KEY, user.getUid(),
                                Config.CODE_ID, AppData.getUid());
                        // Only set here once the avatar has arrived, so saving before this point
                        // logs an error.
                        mBitmap = QRCodeUtils.createQRCodeBitmap(qrData, bitmap);
                        mImageView.setImageBitmap(mBitmap);
                        mImageView.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mBitmap != null) {
            // After recycle the bitmap can no longer be drawn, so this runs only as the activity
            // goes away.
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qr_code_save_tv) {
            if (mBitmap != null) {
                showLoadingDialog();
                String path = PathManager.getImageDownloadDir();
                // The file path is derived from the download directory. The toast below reports
                // that directory, not the file name.
                String filePath = PathManager.getImageDownloadPath2(path);
                // The JPEG is written before MediaManager is given the same path.
                BitmapUtils.saveImageJPG(filePath, mBitmap, false);
                MediaManager.saveImage(this, filePath);
                dismissLoadingDialog();
                showToast(StringUtils.format(R.string.save_target_dir_success, path));
            } else {
                Logger.error(TAG, "Can not save bitmap, the bitmap is null");
            }
        }
    }
}
