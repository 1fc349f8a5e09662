/*
 * Draws floating bubble images on a transparent surface placed above the window. postBubble
 * decodes a random resource from setResources into a Bubble. The Bubble's animators start in its
 * constructor and move it along a quadratic Bezier curve from near the bottom-left to a random
 * point on the top edge, while it grows in and fades out. A RenderThread started in surfaceCreated
 * redraws the queued bubbles about every FRAME_SPEED ms and drops the ones that have faded out.
 * surfaceDestroyed stops that thread and clears the queue.
 */
package com.zennono.hula.live.widgets;

import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 气泡飘浮
 */
public class BubbleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Sleep in ms after each frame, so at most about 50 frames per second, fewer once drawing time
     * is added.
     */
    private static final int FRAME_SPEED = 20;
    /**
     * Duration in ms of each bubble's movement and fade; when its alpha reaches 0 the render
     * thread removes it.
     */
    private static final int FLOAT_DURATION = 2000;
    /**
     * Duration in ms of the grow-in from scale 0 to 1, shorter than the float, so a bubble reaches
     * full size early in its flight.
     */
    private static final int SCALE_DURATION = 600;

    /**
     * Also serves as the lock the render thread holds for each frame.
     */
    private final SurfaceHolder mHolder;
    /**
     * Non-null while a render thread runs; it is reset in surfaceDestroyed so a later
     * surfaceCreated starts a new one.
     */
    private RenderThread mThread;

    /**
     * Synchronized because postBubble adds from the caller's thread while the render thread copies
     * and removes.
     */
    private List<Bubble> mBubbleList;
    /**
     * Per-frame snapshot touched only by the render thread.
     */
    private List<Bubble> mRenderList;
    /**
     * Drawable resource ids to pick from; postBubble adds nothing while this is null.
     */
    private int[] mResources;
    private Paint mPaint;
    private Random mRandom;

    /**
     * Surface size from surfaceChanged; it is zero until that callback has run.
     */
    private int mWidth;
    private int mHeight;

    public BubbleSurfaceView(Context context) {
        super(context);
        mHolder = getHolder();
        init();
    }

    public BubbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        init();
    }

    public BubbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BubbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHolder = getHolder();
        init();
    }

    /**
     * Every constructor assigns mHolder before calling this, because it registers the callback and
     * format on that holder.
     */
    private void init() {
        // 覆盖在window之上
        setZOrderOnTop(true);
        mRandom = new Random();
        mBubbleList = Collections.synchronizedList(new ArrayList<>());
        mRenderList = new ArrayList<>();
        mHolder.addCallback(this);
        // 透明背景
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setResources(int[] resources) {
        mResources = resources;
    }

    /**
     * An empty resource array makes nextInt(0) throw, and so does a zero width inside Bubble; the
     * catch prints the error and no bubble is added.
     */
    public void postBubble() {
        try {
            if (mResources != null) {
                int index = mRandom.nextInt(mResources.length);
                // 添加气泡
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        mResources[index], options);
                mBubbleList.add(new Bubble(bitmap, mWidth, mHeight, FLOAT_DURATION, SCALE_DURATION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 启动渲染线程
        if (mThread == null) {
            mThread = new RenderThread();
            mThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 更新画布大小
        mWidth = width;
        mHeight = height;
    }

    /**
     * Clearing the flag does not wait for the thread: it finishes its current frame and sleep
     * before it exits.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 销毁绘制线程
        if (mThread != null) {
            mThread.setRunning(false);
            mThread = null;
        }
        // 清除数据
        if (mBubbleList != null) {
            mBubbleList.clear();
        }
    }

    /**
     * Runs one frame per loop: lock the canvas, clear it, draw every queued bubble, then post the
     * canvas.
     */
    private class RenderThread extends Thread {

        private boolean mRunning = true;

        public void setRunning(boolean running) {
            mRunning = running;
        }

        @Override
        public void run() {
            super.run();
            while (mRunning) {
                synchronized (mHolder) {
                    // lockCanvas returns null while the surface is unavailable; that frame is
                    // skipped but the loop still sleeps.
                    Canvas canvas = mHolder.lockCanvas();
                    if (canvas != null) {
                        // 清空画布
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        // Iterating a copy lets finished bubbles be removed from mBubbleList
                        // inside the loop without a ConcurrentModificationException; mBubbleList
                        // is a synchronized list, so adds from postBubble do not collide with addAll.
                        mRenderList.clear();
                        // 绘制气泡
                        mRenderList.addAll(mBubbleList);
                        for (Bubble bubble : mRenderList) {
                            bubble.draw(canvas, mPaint);
                            // Each bubble is drawn first and then checked, so a bubble that faded
                            // during this frame is released and removed in the same pass.
                            if (!bubble.isActive()) {
                                bubble.release();
                                mBubbleList.remove(bubble);
                            }
                        }
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    Thread.sleep(FRAME_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One floating image driven by its own animators; their listeners write mPoint, mAlpha and
     * mScale, and draw reads them on the render thread.
     */
    private class Bubble {
        private Bitmap mBitmap;
        private Matrix mMatrix;
        private Random mRandom;
        private Point mPoint;
        private int mAlpha = 255;
        private float mScale = 0f;

        /**
         * @param width 画布宽度
         * @param height 画布高度
         * @param alphaDuration 位移和透明度动画执行时间
         * @param scaleDuration 缩放动画执行时间
         */
        Bubble(Bitmap bitmap, int width, int height, int alphaDuration, int scaleDuration) {
            // Example with a 40px-square bitmap on a 600x800 surface: start is (40, 780), end is
            // (0..599, 0), and the control point is (0..599, 390), halfway up.
            this.mBitmap = bitmap;
            mMatrix = new Matrix();
            mRandom = new Random();
            // 开始位置，左下角
            Point start = new Point(bitmap.getWidth(), height - bitmap.getHeight() / 2);
            mPoint = start;
            // 结束位置，顶部随机横坐标
            Point end = new Point(mRandom.nextInt(width), 0);
            // 控制点
            int controlX = mRandom.nextInt(width);
            int controlY = Math.abs(end.y - start.y) / 2;
            Point controlPoint = new Point(controlX, controlY);
            // 位移动画
            ValueAnimator transAnim = ValueAnimator.ofObject(new BezierEvaluator(controlPoint), start, end);
            // mPoint starts at the start point and is then updated by this listener.
            transAnim.setDuration(alphaDuration).addUpdateListener(animation -> mPoint = (Point) animation.getAnimatedValue());
            // 透明动画
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255,0);
            alphaAnim.setDuration(alphaDuration).addUpdateListener(animation -> mAlpha = (int) animation.getAnimatedValue());
            // 缩放
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1f);
            scaleAnim.setDuration(scaleDuration).addUpdateListener(animation -> mScale = (float) animation.getAnimatedValue());
            // 开始动画效果
            AnimatorSet set = new AnimatorSet();
            set.playTogether(transAnim, alphaAnim, scaleAnim);
            // The animators run on their own clock, independent of the render loop, which samples
            // their latest values each frame.
            set.start();
        }

        /**
         * setScale resets the matrix, so no transform builds up between frames. Scaling is about
         * the bitmap's centre, and that centre is then moved to mPoint. For example, a 40x40
         * bitmap at scale 0.5 with mPoint (100,300) covers (90,290) to (110,310).
         */
        public void draw(Canvas canvas, Paint paint) {
            if (isActive()) {
                paint.setAlpha(mAlpha);
                mMatrix.setScale(mScale, mScale, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
                mMatrix.postTranslate(
                        mPoint.x - mBitmap.getWidth() / 2,
                        mPoint.y - mBitmap.getHeight() / 2
                );
                canvas.drawBitmap(mBitmap, mMatrix, paint);
            }
        }

        /**
         * Recycling nulls the bitmap, so isActive returns false for this bubble from then on.
         */
        void release() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        /**
         * A bubble stops being active when its bitmap is gone or recycled, or when the alpha
         * animator has reached 0 at the end of alphaDuration.
         */
        boolean isActive() {
            return !(mBitmap == null || mBitmap.isRecycled() || mAlpha <= 0);
        }

        /**
         * Evaluates a quadratic Bezier curve through start, the stored control point and end.
         */
        private class BezierEvaluator implements TypeEvaluator<Point> {
            private Point point;

            BezierEvaluator(Point point) {
                this.point = point;
            }

            @Override
            public Point evaluate(float t, Point startValue, Point endValue) {
                // At t = 0.5 the weights are 0.25, 0.5 and 0.25; with start y 780, control y 390
                // and end y 0, that gives y = 195 + 195 + 0 = 390.
                float oneMinusT = 1 - t;
                int x = (int) (oneMinusT * oneMinusT * startValue.x +
                        2 * t * oneMinusT * point.x +
                        t * t * endValue.x);
                int y = (int) (oneMinusT * oneMinusT * startValue.y +
                        2 * t * oneMinusT * point.y +
                        t * t * endValue.y);
                return new Point(x, y);
            }
        }
    }
}
