/*
 * Runs a camera scanner that decodes barcodes and QR codes, or decodes a picture picked from the
 * gallery, and returns the text to the caller. Control loops through the main-thread handler:
 * startSpot queues a frame request one second later, the handler asks the camera for one preview
 * frame, onPreviewFrame hands it to a DecodeTask, and the task's result either finishes the
 * activity or calls startSpot again. The mSpotAble flag is checked at the frame request, at the
 * frame and at the task result, so stopSpot halts the loop wherever it is. onStop, onDestroy and
 * doFinish each run stopDecode, stopSpot and stopCamera in that order.
 */
package com.zennono.hula.code;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.CameraUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {

    /**
     * Message codes for mHandler; DELAY is the pause in milliseconds before each frame request, so
     * frames are requested no faster than one per second.
     */
    private static final int MSG_REQUEST_FRAME = 1;
    private static final int MSG_DECODE_SUCCESS = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int DELAY = 1000;

    /**
     * 摄像头预览视图
     */
    private CameraPreview capture_preview_sv;
    /**
     * 扫描框
     */
    private RelativeLayout capture_crop_rl;
    /**
     * 扫描框的扫描线
     */
    private ImageView capture_scan_line_iv;

    /**
     * 摄像头对象
     **/
    private Camera mCamera;

    /**
     * 二维码扫描识别的一些格式、编码等配置
     */
    private Map<DecodeHintType, Object> mHints;
    /**
     * 二维码扫描识别
     **/
    private MultiFormatReader mReader;

    /**
     * 摄像头分辨率
     */
    private Point mResolution;
    /**
     * 扫描框的区域
     **/
    private Rect mRect;
    /**
     * 是否允许识别
     **/
    private boolean mSpotAble;

    /**
     * 图片解析的 AsyncTask
     **/
    private DecodeTask mTask;

    /**
     * Bound to the main looper, so messages posted from the gallery decoding thread and from
     * DecodeTask are handled on the UI thread, where the camera, sound and finish calls run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_FRAME:
                    // A failed camera open leaves mCamera null, and stopSpot clears mSpotAble; in
                    // either case no frame is requested and the loop stops here.
                    if (mCamera != null && mSpotAble) {
                        // A one-shot callback delivers a single frame to onPreviewFrame and then
                        // detaches, so each further frame must be requested again through
                        // startSpot.
                        mCamera.setOneShotPreviewCallback(CaptureActivity.this);
                    }
                    break;
                // Plays a sound and vibrates, then hands back the decoded text under
                // "decode_result" and closes the screen.
                case MSG_DECODE_SUCCESS: {
                    Sounder.getInstance().playOnce(R.raw.sound_play_completed);
                    ApolloUtils.vibrateOnce(CaptureActivity.this, 0, 200);
                    String result = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("decode_result", result);
                    doFinish(intent);
                }
                break;
                case MSG_DECODE_FAILED:
                    // A failure from either the camera task or a gallery picture restarts the
                    // camera loop.
                    startSpot();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_code_layout);
        initView();
        initReader();
        initActionBar(true, R.string.rich_scan);
        createTextMenu(R.string.photo_album);
        setMenuVisible(true);
        startScanAnimation();
    }

    private void initView() {
        capture_preview_sv = findView(R.id.capture_preview_sv);
        capture_crop_rl = findView(R.id.capture_crop_rl);
        capture_scan_line_iv = findView(R.id.capture_scan_line_iv);
    }

    private void initReader() {
        mHints = new HashMap<>();
        // decodeByPath passes this same map again on each gallery decode, so both paths use the
        // same formats and the UTF-8 character set.
        mHints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, DecodeFormat.getAllCodeFormats());
        mHints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        mReader = new MultiFormatReader();
        mReader.setHints(mHints);
    }

    private void startScanAnimation() {
        // Offsets are fractions of the parent, so the line moves from the top to 90% of the
        // parent's height (450 px of a 500 px parent) over 1.5 s and restarts from the top
        // forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9F);
        animation.setDuration(1500);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        capture_scan_line_iv.startAnimation(animation);
    }

    /**
     * Maps the crop frame from view coordinates into preview-frame pixels for DecodeTask, using
     * the current layout positions.
     */
    private void setParams() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size preSize = parameters.getPreviewSize();
            mResolution = new Point(preSize.width, preSize.height);
            float PreWidth = capture_preview_sv.getWidth();
            float PreHeight = capture_preview_sv.getHeight();
            float left = capture_crop_rl.getLeft();
            float right = capture_crop_rl.getRight();
            float top = capture_crop_rl.getTop();
            float bottom = capture_crop_rl.getBottom();
            // Preview height pairs with view width and preview width with view height, treating
            // the frame as rotated against the view. For example, a 1920x1080 preview in a 540x960
            // view gives sx = 1080/540 = 2 and sy = 1920/960 = 2, so a crop left edge at 100
            // becomes 200.
            float sx = mResolution.y / PreWidth;
            float sy = mResolution.x / PreHeight;
            mRect = new Rect((int) (left * sx), (int) (top * sy), (int)
                    (right * sx) , (int) (bottom * sy) );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts only if the check passes; otherwise onRequestPermissionsResult starts the camera
        // once request 1005 is granted.
        if (Permissions.check(this, 1005, true)) {
            startCamera();
            startSpot();
        }
    }

    @Override
    protected void onStop() {
        // Ordered so the running task and any queued messages are dropped before the camera they
        // depend on is released.
        stopDecode();
        stopSpot();
        stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Repeats the onStop teardown; the null checks in stopDecode and stopCamera mean a second
        // pass does no camera work.
        stopDecode();
        stopSpot();
        stopCamera();
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick() {
        //打开相册
        Navigation.startMediaGalleryActivity(this, RequestCode.MEDIA_GALLERY, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked item is used. The camera loop is halted first so that preview
        // frames are not decoded while the picture is.
        if (requestCode == RequestCode.MEDIA_GALLERY && resultCode == RESULT_OK && data != null) {
            ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
            if (list != null && !list.isEmpty()) {
                MediaInfo info = list.get(0);
                stopDecode();
                stopSpot();
                decodeByPath(info.getFile());
            }
        }
    }

    private void startCamera() {
        if (mCamera == null) {
            try {
                // On failure a toast is shown and mCamera stays null, which the handler and
                // stopSpot check before touching the camera.
                mCamera = CameraUtils.openFacingBack();
                capture_preview_sv.setCamera(mCamera);
            }catch (Exception e){
                showToast(R.string.open_camera_error_tip);
            }
        }
    }

    private void startSpot() {
        mSpotAble = true;
        // Removing any pending request first keeps only one request queued, even if startSpot is
        // called twice in a row.
        mHandler.removeMessages(MSG_REQUEST_FRAME);
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_FRAME, DELAY);
    }

    private void stopCamera() {
        try {
            if (mCamera != null) {
                // The preview is stopped and detached from the view before release. mCamera is
                // then set to null so that startCamera can reopen it on the next onStart.
                capture_preview_sv.stopCameraPreview();
                capture_preview_sv.setCamera(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopSpot() {
        mSpotAble = false;
        // Clears a one-shot callback that may already be armed. Queued messages are also dropped,
        // so a late success or failure is not acted on.
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
        }
        mHandler.removeMessages(MSG_REQUEST_FRAME);
        mHandler.removeMessages(MSG_DECODE_SUCCESS);
        mHandler.removeMessages(MSG_DECODE_FAILED);
    }

    private void stopDecode() {
        if (mTask != null) {
            mTask.cancelTask();
            mTask = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving after stopSpot are ignored. Any earlier task is cancelled so only one
        // DecodeTask is kept, and the crop rect is recomputed from the layout on every frame.
        if (mSpotAble) {
            stopDecode();
            setParams();
            //启动图片解析的 AsyncTask
            mTask = new DecodeTask(mResolution, mRect, mReader, data) {
                @Override
                protected void onPostExecute(String result) {
                    // Checked again because stopSpot may run while the task is decoding, in which
                    // case the result is dropped. A null or empty text counts as a failure.
                    if (mSpotAble) {
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Message message = new Message();
                            message.what = MSG_DECODE_SUCCESS;
                            message.obj = result;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = MSG_DECODE_FAILED;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }.perform();
        }
    }

    /**
     * 打开闪光灯
     */
    private void openFlashlight() {
        capture_preview_sv.openFlashlight();
    }

    /**
     * 关闭闪光灯
     */
    private void closeFlashlight() {
        capture_preview_sv.closeFlashlight();
    }

    private void decodeByPath(final String path) {
        new Thread(() -> {
            Result result;
            // Runs off the main thread. A file that BitmapFactory cannot decode is reported as a
            // failure, which restarts the camera loop.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                //图片无法解码，按识别失败处理
                Message message = new Message();
                message.what = MSG_DECODE_FAILED;
                mHandler.sendMessage(message);
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Copies the ARGB pixels, one int per pixel (a 1000x800 picture needs 800000 ints), as
            // input for ZXing's luminance source.
            int[] pixel = new int[width * height];
            bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixel);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                result = mReader.decode(binaryBitmap, mHints);
            } catch (ReaderException e) {
                e.printStackTrace();
                result = null;
            } finally {
                // The reader is reset and the bitmap recycled in every outcome, including the
                // ReaderException thrown when no code is found.
                mReader.reset();
                bitmap.recycle();
            }
            if (result != null) {
                Message message = new Message();
                message.what = MSG_DECODE_SUCCESS;
                message.obj = result.getText();
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = MSG_DECODE_FAILED;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used in the permission check in onStart.
        if (requestCode == 1005 && Permissions.granted(grantResults)) {
            startCamera();
            startSpot();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode = 80 对应 KEYCODE_FOCUS
        if (keyCode == 80 || keyCode == 27) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doFinish(Intent intent) {
        // Releases the loop and the camera before handing the result back with RESULT_OK.
        stopDecode();
        stopSpot();
        stopCamera();
        setResult(RESULT_OK, intent);
        smoothFinish();
    }
}
