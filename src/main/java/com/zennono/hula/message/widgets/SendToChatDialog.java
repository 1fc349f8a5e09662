/*
 * Shows a centered confirmation dialog before content is forwarded to one chat. A setTarget
 * overload fills in the recipient's icon and name and records the chat id and type. A setMessage
 * or setContent overload fills in the preview. The confirm button then passes the id, the type and
 * the trimmed extra text to the listener. Text previews and media previews share one slot, and
 * each setter shows one view and hides the other, so the last setter called decides what is
 * visible.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

import java.util.List;

/**
 * 转发聊天-对话框
 */

public class SendToChatDialog extends Dialog implements View.OnClickListener {
  /**
   * Called once on confirm with the values recorded by the last setTarget call and the trimmed
   * extra text, which may be an empty string.
   */
  public interface OnChatConfirmListener {
    void onChatConfirm(String chatId, int chatType, String message);
  }

  private GroupImageView mIconView;
  private TextView mTargetView;

  private TextView mMessageView;

  private View mContentView;
  private View mArrowView;
  private ImageView mImageView;

  private EditText mAttachView;

  private TextView mCancelView;
  private TextView mConfirmView;

  /**
   * Stays null, and mChatType stays 0, until a setTarget overload runs; onClick passes both on
   * unchanged.
   */
  private String mChatId;
  private int mChatType;
  private OnChatConfirmListener mListener;

  public SendToChatDialog(@NonNull Context context) {
    super(context);
    init();
  }

  private void init() {
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_chat_layout);
    // Outside taps do not close the dialog; it closes through the cancel or confirm button or the
    // back key.
    setCanceledOnTouchOutside(false);
    // The views are looked up only after the layout is inflated, since findViewById finds nothing
    // before that.
    initView();
    initWindowSize();
  }

  private void initWindowSize() {
    Window window = getWindow();
    if (window != null) {
      // 设置对话框位于中间位置
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams params = window.getAttributes();
      // Leaves 64dp of screen width unused, 32dp on each side once centered; for example, 1080px
      // at density 3 gives 1080 - 192 = 888px.
      params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64.0F);
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
    }
  }

  private void initView() {
    mIconView = (GroupImageView) findViewById(R.id.chat_to_icon_iv);
    mTargetView = (TextView) findViewById(R.id.chat_to_name_tv);
    mMessageView = (TextView) findViewById(R.id.chat_to_message_tv);
    mContentView = findViewById(R.id.chat_to_content_view);
    mArrowView = findViewById(R.id.chat_to_arrow_view);
    mImageView = (ImageView) findViewById(R.id.chat_to_image_iv);
    mAttachView = (EditText) findViewById(R.id.chat_to_attach_et);
    mCancelView = (TextView) findViewById(R.id.chat_to_cancel_tv);
    mConfirmView = (TextView) findViewById(R.id.chat_to_confirm_tv);
    mCancelView.setOnClickListener(this);
    mConfirmView.setOnClickListener(this);
  }

  /**
   * 设置单聊会话
   */
  public void setTarget(UserObject chatObject) {
    mChatId = String.valueOf(chatObject.getUid());
    // Type 1 marks a one-to-one chat, and the group overload uses 2; onClick passes this number to
    // the listener.
    mChatType = 1;
    mIconView.load(chatObject.getAvatarUrl(), false);
    mTargetView.setText(Users.getName(chatObject));
  }

  /**
   * 设置群聊会话
   */
  public void setTarget(ChatGroup chatGroup) {
    mChatId = chatGroup.getGid();
    mChatType = 2;
    chatGroup.update();
    mIconView.load(chatGroup.getGroupIcon(), true);
    mTargetView.setText(chatGroup.getName());
  }

  /**
   * 设置消息
   */
  public void setMessage(Context context, String message) {
    mContentView.setVisibility(View.GONE);
    mMessageView.setVisibility(View.VISIBLE);
    // Emoji images are drawn at 1.2 times the text size, so 40px text gives 48px emoji.
    int emotionSize = (int)(mMessageView.getTextSize() * 1.2f);
    CharSequence charSequence = SmiliesFactory.build(context, emotionSize, message);
    mMessageView.setText(charSequence);
  }

  /**
   * 设置消息
   */
  public void setMessage(String message) {
    mContentView.setVisibility(View.GONE);
    mMessageView.setVisibility(View.VISIBLE);
    mMessageView.setText(message);
  }

  /**
   * 设置图片或视频
   */
  public void setContent(List<MediaInfo> mediaInfoList) {
    mContentView.setVisibility(View.VISIBLE);
    mMessageView.setVisibility(View.GONE);
    // Only the first item is previewed; a null or empty list leaves the media slot visible with
    // its previous size and image.
    if (mediaInfoList != null && !mediaInfoList.isEmpty()) {
      MediaInfo mediaInfo = mediaInfoList.get(0);
      setContentSize(mediaInfo.getWidth(), mediaInfo.getHeight());
      setMediaInfo(mediaInfo.getFile(), mediaInfo.getUrl());
      // The arrow appears only for media type 2.
      mArrowView.setVisibility(mediaInfo.getType() == 2 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 设置图片或视频
   */
  public void setContent(IMMessage imMessage) {
    mContentView.setVisibility(View.VISIBLE);
    mMessageView.setVisibility(View.GONE);
    // Without the extension object nothing is sized or loaded, even though the media slot is
    // already shown.
    IMExtendM imExtendM = imMessage.getIMExtend(IMExtendM.class);
    if (imExtendM != null) {
      setContentSize(imExtendM.getImageWidth(), imExtendM.getImageHeight());
      // The URL serves as both the local path and the remote address, so a URL that names an
      // existing file is loaded from disk.
      setMediaInfo(imMessage.getUrl(), imMessage.getUrl());
      mArrowView.setVisibility(imMessage.getContentType() == 3 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 设置表情
   */
  public void setContent(String emotion) {
    mContentView.setVisibility(View.VISIBLE);
    mMessageView.setVisibility(View.GONE);
    mArrowView.setVisibility(View.GONE);
    // Zero sizes fall into the square branch, so emoticons always get a maxLen square.
    setContentSize(0, 0);
    // The GIF is looked up by name under smilies/ with a .gif suffix.
    ImageLoader.loadGif(getContext(), "smilies/" + emotion + ".gif", mImageView);
  }

  /**
   * Tries three sources in order: the local file if it exists, then a cached copy for the URL, and
   * only then the remote image with the _256x256 suffix.
   */
  private void setMediaInfo(String file, String url) {
    if (FileUtils.exists(file)) {
      ImageLoader.loadLocal(getContext(), file, mImageView);
    } else {
      String cachePath = LocalCache.image(url);
      if (!StringUtils.isEmpty(cachePath)) {
        ImageLoader.loadLocal(getContext(), cachePath, mImageView);
      } else {
        ImageLoader.loadImage(getContext(), url, "_256x256", mImageView);
      }
    }
  }

  /**
   * Fits the preview into a box whose long side is 120dp and whose short side is at least half
   * that, keeping the aspect ratio where those bounds allow.
   */
  private void setContentSize(int width, int height) {
    int maxLen = ScreenUtils.dipToPx(getContext(), 120.0F);
    int minLen = maxLen / 2;
    int contentW, contentH;
    // Equal sides, or a zero or negative size, give a maxLen square.
    if (width == height || width <= 0 || height <= 0) { // 正方形
      contentW = contentH = maxLen;
    } else if (width > height) { // 宽图
      double scale = height * 1.0 / width;
      // A long side above maxLen or at most minLen becomes maxLen, so small images are scaled up;
      // with maxLen 240 and minLen 120, 1000x500 gives 240x120, and 100x20 gives 240x48, which is
      // raised to 240x120.
      contentW = width > maxLen || width <= minLen ? maxLen : width;
      contentH = (int)(contentW * scale);
      if (contentH < minLen) contentH = minLen;
    } else { // 高图
      double scale = width * 1.0 / height;
      // Mirrors the wide branch with height as the long side; at maxLen 240, 150x600 becomes 240
      // high and 60 wide, and the width is raised to 120.
      contentH = height > maxLen || height <= minLen ? maxLen : height;
      contentW = (int)(contentH * scale);
      if (contentW < minLen) contentW = minLen;
    }
    ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
    layoutParams.width = contentW;
    layoutParams.height = contentH;
    mContentView.setLayoutParams(layoutParams);
  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public SendToChatDialog setListener(OnChatConfirmListener listener) {
    mListener = listener;
    return this;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.chat_to_cancel_tv) {
      dismiss();
    } else if (id == R.id.chat_to_confirm_tv) {
      // Without a listener, the confirm button only closes the dialog.
      if (mListener != null) {
        String message = mAttachView.getText().toString().trim();
        mListener.onChatConfirm(mChatId, mChatType, message);
      }
      dismiss();
    }
  }
}
