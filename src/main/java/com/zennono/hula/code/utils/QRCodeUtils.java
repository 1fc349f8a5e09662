/*
 * Builds QR code bitmaps with ZXing. Every overload funnels into the five-argument
 * createQRCodeBitmap, which encodes the text into a BitMatrix and fills a pixel array. Dark
 * modules take either a solid colour or the matching pixel of a logo scaled to full size, and
 * light modules take the background colour. One overload instead overlays a logo at the centre of
 * a plain code: it rounds the logo's corners, adds a white border, then scales it to a fraction of
 * the image.
 */
package com.zennono.hula.code.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Hashtable;

/**
 * 二维码工具类.
 */

public class QRCodeUtils {

    private static final int IMAGE_SIZE = 300;
    private static final String CHARACTER_SET = "UTF-8";
    private static final String ERROR_CORRECTION = "H";
    /**
     * Quiet-zone margin, passed to the writer as a string hint.
     */
    private static final String MARGIN = "4";

    /**
     * 生成无Logo的默认大小二维码.
     */
    public static Bitmap createQRCodeBitmap(String content) {
        return createQRCodeBitmap(content, IMAGE_SIZE);
    }

    /**
     * 生成无Logo的默认颜色二维码.
     */
    public static Bitmap createQRCodeBitmap(String content, int imageSize) {
        return createQRCodeBitmap(content, imageSize, Color.BLACK, Color.WHITE, null);
    }

    /**
     * 生成无Logo的二维码.
     */
    public static Bitmap createQRCodeBitmap(String content, int imageSize,
                                            @ColorInt int imgColor, @ColorInt int bgColor) {
        return createQRCodeBitmap(content, imageSize, imgColor, bgColor, null);
    }

    /**
     * 生成带Logo的默认大小二维码.
     */
    public static Bitmap createQRCodeBitmap(String content, Bitmap logo) {
        // A scale of 0.2 makes the centred logo one fifth of the image's width and height.
        return createQRCodeBitmap(content, IMAGE_SIZE, logo, 0.2f);
    }

    /**
     * 生成带修饰的二维码.
     */
    public static Bitmap createQRCodeBitmap(String content, int imageSize, Bitmap logo, float scale) {
        // Draws a plain black-on-white code first and then overlays the logo. This differs from
        // the three-argument logo overload, where the logo colours the dark modules.
        Bitmap bitmap = createQRCodeBitmap(content, imageSize, Color.BLACK, Color.WHITE, null);
        if (bitmap != null && logo != null) {
            bitmap = addLogoBitmap(bitmap, logo, scale);
        }
        return bitmap;
    }

    /**
     * 生成带Logo的二维码.
     */
    public static Bitmap createQRCodeBitmap(String content, int imageSize,
                                            Bitmap logo) {
        // Here the logo is not centred; its pixels fill the dark modules across the whole code.
        return createQRCodeBitmap(content, imageSize, Color.BLACK, Color.WHITE, logo);
    }

    /**
     * 生成指定大小的二维码Bitmap.
     *
     * @param content   二维码内容字符串
     * @param imageSize 二维码尺寸
     */
    public static Bitmap createQRCodeBitmap(String content, int imageSize,
                                            @ColorInt int imgColor, @ColorInt int bgColor, Bitmap logo) {
        // Returns null for empty content, for a non-positive size or when encoding fails, so
        // callers must check for null.
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        // 小于或等于零的尺寸直接放弃
        if (imageSize <= 0) {
            return null;
        }

        try {
            // 配置二维码参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, CHARACTER_SET);
            hints.put(EncodeHintType.ERROR_CORRECTION, ERROR_CORRECTION);
            hints.put(EncodeHintType.MARGIN, MARGIN);
            // This replaces the string put under the same key above, so the writer gets only the
            // enum level H.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // 生成二维矩阵
            BitMatrix matrix = new QRCodeWriter().encode(content,
                                        BarcodeFormat.QR_CODE,
                                        imageSize, imageSize, hints);

            // 如果需要拼接Logo，则首先对Logo进行缩放
            if (logo != null) {
                // The logo is scaled to the full image size so that every (x, y) being filled has
                // a logo pixel to copy.
                logo = Bitmap.createScaledBitmap(logo, imageSize, imageSize, false);
            }

            // 准备生成二维码图像的像素数组
            int[] pixels = new int[imageSize * imageSize];
            for (int y = 0; y < imageSize; y++) {
                for (int x = 0; x < imageSize; x++) {
                    // 是否需要填充图形
                    if (matrix.get(x, y)) {
                        // 如果需要填充图形
                        if (logo != null) {
                            pixels[y * imageSize + x] = logo.getPixel(x, y);
                        } else {
                            pixels[y * imageSize + x] = imgColor;
                        }
                    } else {
                        pixels[y * imageSize + x] = bgColor;
                    }
                }
            }

            // 生成二维码图像
            Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, imageSize, 0, 0, imageSize, imageSize);
            return bitmap;
        } catch (WriterException e) {
            // The failure is printed and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap addLogoBitmap(Bitmap bitmap, Bitmap logo, float scale) {
        if (bitmap == null) {
            return null;
        }

        if (logo == null) {
            return bitmap;
        }

        // 检查scale的取值范围
        if (scale < 0 || scale > 1) {
            // A scale outside 0 to 1 falls back to the default of 0.2.
            scale = 0.2f;
        }

        Bitmap src = logo;
        logo = createCenterBitmap(src);

        // 获取目标与源图像的尺寸
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int lw = (logo == null) ? 0 : logo.getWidth();
        int lh = (logo == null) ? 0 : logo.getHeight();
        // 计算缩放比例
        float sx = scale * bw / lw;
        float sy = scale * bh / lh;

        // 生成二维码图像
        Bitmap retBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        // The code is drawn before the canvas is scaled, so only the logo is shrunk.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.scale(sx, sy, bw / 2, bh / 2);
        if (logo != null) {
            canvas.drawBitmap(logo, bw / 2 - lw / 2, bh / 2 - lh / 2, null);
        }

        return retBitmap;
    }

    /**
     * The size is taken from the width alone, so the output is always square; the CLAMP shader
     * stretches edge pixels if the source is shorter. With width 100, the corner radius is 20 and
     * the white border stroke is 12, half of which falls inside the bitmap because a stroke
     * straddles its rectangle. Any exception yields null.
     */
    private static Bitmap createCenterBitmap(Bitmap bitmap) {
        try {
            int size = bitmap.getWidth();
            int stroke = size / 8;
            int round = size / 5;
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            // The shader paints the source only inside the rounded rectangle, which clips its
            // corners.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0, 0, size, size), round, round, paint);


            Paint pen = new Paint();
            pen.setStyle(Paint.Style.STROKE);
            pen.setAntiAlias(true);
            pen.setColor(Color.WHITE);
            pen.setStrokeWidth(stroke);
            canvas.drawRoundRect(new RectF(0, 0, size, size), round,
                                                round, pen);

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
