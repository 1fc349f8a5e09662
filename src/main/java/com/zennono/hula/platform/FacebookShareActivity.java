/*
 * Runs one share through the Facebook SDK dialogs and then closes itself. The share kind and
 * ShareInfo come from the intent, or from the saved state after recreation. A type of 1 opens a
 * Messenger generic-template dialog, and any other type opens a photo-post dialog. Both dialogs
 * report through one CallbackManager and one callback. That callback posts a ShareEvent with id
 * 1701 carrying the ShareInfo id, its type and an outcome code (1 success, -1 cancel, 0 error),
 * then finishes. The SDK result reaches the callback only because onActivityResult forwards it to
 * the CallbackManager.
 */
package com.zennono.hula.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class FacebookShareActivity extends BaseActivity {
    /**
     * Share target read in getBundle: 1 selects Messenger, and any other value, including the
     * default 0 when the extra is absent, selects the photo post.
     */
    private int mType;
    private ShareInfo mShareInfo;

    private CallbackManager mCallbackManager;

    /**
     * Both dialogs share this callback. Each branch posts its event only when mShareInfo is set,
     * and every branch finishes the activity.
     */
    private FacebookCallback<Sharer.Result> mCallBack = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            showToast(R.string.share_success);
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", 1);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }

        @Override
        public void onCancel() {
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", -1);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }

        @Override
        public void onError(FacebookException e) {
            if (mShareInfo != null) {
                ShareEvent event = new ShareEvent();
                event.setId(1701);
                event.put("moId", mShareInfo.getId());
                event.put("type", mShareInfo.getType());
                event.put("code", 0);
                EventBus.getDefault().post(event);
            }
            silentlyFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_layout);
        // Must run before shareByType, which reads mType and mShareInfo.
        getBundle(savedInstanceState);
        // The dialogs register against this manager, so it must exist before shareByType runs.
        mCallbackManager = CallbackManager.Factory.create();
        shareByType();
    }

    private void getBundle(Bundle savedInstanceState) {
        // After recreation the saved bundle takes precedence over the intent, so the values
        // written in onSaveInstanceState are restored.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type");
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
        } else {
            mType = getIntent().getIntExtra("type", 0);
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", mType);
        outState.putSerializable("share_info", mShareInfo);
        super.onSaveInstanceState(outState);
    }

    private void shareByType() {
        if (mType == 1) {
            shareToMessager();
        } else {
            shareToFacebook();
        }
    }

    private void shareToMessager() {
        // When the Messenger dialog cannot show generic-template content, no dialog opens and no
        // event is posted from here.
        if (MessageDialog.canShow(ShareMessengerGenericTemplateContent.class)) {
            // The button, title, subtitle, image and page id all come from Config rather than
            // mShareInfo, so every Messenger share carries the same card.
            ShareMessengerURLActionButton shareButton = new ShareMessengerURLActionButton.Builder()
                    .setTitle(Config.getShareMessagerBtn())
                    .setUrl(Uri.parse(Config.getShareMessagerUrl()))
                    .build();

            ShareMessengerGenericTemplateElement genericElement = new ShareMessengerGenericTemplateElement.Builder()
                    .setTitle(Config.getShareMessagerTitle())
                    .setSubtitle(Config.getShareMessagerSubTitle())
                    .setImageUrl(Uri.parse(Config.getShareMessagerImage()))
                    .setButton(shareButton)
                    .build();

            ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                    .setPageId(Config.getShareMessagerPageId())
                    .setGenericTemplateElement(genericElement)
                    .build();

            MessageDialog messageDialog = new MessageDialog(this);
            // Registering before show routes the outcome to mCallBack once onActivityResult hands
            // the result to the manager.
            messageDialog.registerCallback(mCallbackManager, mCallBack);
            messageDialog.show(content);
        }
    }

    private void shareToFacebook() {
        // Only a local image file is shared. An empty path, or a dialog that cannot show photo
        // content, leaves the activity open without a dialog.
        String mediaFile = mShareInfo.getMediaFile();
        if (!StringUtils.isEmpty(mediaFile) && ShareDialog.canShow(SharePhotoContent.class)) {
            // Decodes the whole file into a bitmap; the ShareInfo title becomes the photo caption.
            Bitmap image = BitmapFactory.decodeFile(mediaFile);
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(image)
                    .setCaption(mShareInfo.getTitle())
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(mCallbackManager, mCallBack);
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null after onDestroy, in which case the result is not forwarded and no callback method
        // runs.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Finishes for any request code, after the callback has had its chance to post the
        // outcome.
        silentlyFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the manager makes a late onActivityResult skip forwarding.
        mCallbackManager = null;
    }

    @Override
    protected boolean onActivityFinish(int from) {
        // Posts a 1701 event with code -1 each time this hook runs, separately from any event the
        // callback already posted.
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("moId", mShareInfo.getId());
            event.put("type", mShareInfo.getType());
            event.put("code", -1);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(from);
    }
}
