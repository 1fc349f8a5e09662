/*
 * Loads, resizes, saves and filters Android bitmaps. File decoding runs in two passes. A
 * bounds-only decode fills the options so calculateInSampleSize can pick a subsample factor, then
 * the real decode runs in RGB_565, and readBitmapDegree with rotateBitmap applies the EXIF
 * orientation. compressBitmap chains that load with a JPEG write and reports the resulting size,
 * while the saveImage overloads write a given bitmap and may recycle it. The effect methods each
 * draw the source onto a newly created bitmap to make a rounded, gray, thresholded, mirrored,
 * tinted, embossed or blurred copy.
 */
package com.zennono.hula.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int[] compressBitmap(String filePath, String compressPath, int quality) {
        // Defaults the decode target to 480 by 800 pixels.
        return compressBitmap(filePath, compressPath, 480, 800, quality);
    }

    /**
     * Returns {width, height} of the decoded bitmap that was written. Both stay 0 when decoding
     * returns null or opening the output throws. The decoded bitmap is recycled whether or not the
     * write succeeds.
     */
    public static int[] compressBitmap(String filePath, String compressPath, int w, int h,
            int quality) {
        int[] bitmapWH = new int[2];
        // w and h only steer the sample factor, so the result can exceed them. For example, a
        // 1000x1000 file against 480x800 rounds to factor 2 and decodes to 500x500.
        Bitmap bitmap = getBitmap(filePath, w, h);
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(compressPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bitmapWH[0] = bitmap.getWidth();
                bitmapWH[1] = bitmap.getHeight();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmapWH;
    }

    /**
     * 将大图片压缩成小图片
     */
    public static Bitmap getScaledBitmap(Bitmap b, int maxWidth, int maxHeight) {

        // A null or recycled bitmap is returned as is.
        if (b == null || b.isRecycled()) {
            return b;
        }

        int w = b.getWidth();
        int h = b.getHeight();
        boolean needScale = w > maxWidth || h > maxHeight;
        if (needScale) {
            float scaleWidth = ((float) maxWidth) / w;
            float scaleHeight = ((float) maxHeight) / h;

            float scaleValue;
            // Takes the smaller ratio so both sides fit while the aspect ratio is kept. For
            // example, 2000x1000 into 1000x1000 gives ratios 1.0 and 0.5, so the scale is 0.5 and
            // the result is 1000x500.
            if (scaleHeight < scaleWidth) {
                scaleValue = scaleHeight;
            } else {
                scaleValue = scaleWidth;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleValue, scaleValue);
            // If scaling throws, the original unscaled bitmap is returned. On success the original
            // is not recycled.
            try {
                return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;

    }

    public static Bitmap getBitmap(String fileName, int minW, int minH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        options.inSampleSize = calculateInSampleSize(options, minW, minH);
        options.inJustDecodeBounds = false;
        // The EXIF rotation is read from the same path and applied after decoding, and
        // rotateBitmap passes a null decode result through.
        return rotateBitmap(BitmapFactory.decodeFile(fileName, options),
                readBitmapDegree(fileName));
    }

    public static Bitmap getBitmap(Resources res, int resourceId, int minW, int minH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        // Same two-pass decode as the file overload, but with no EXIF rotation.
        BitmapFactory.decodeResource(res, resourceId, options);
        options.inSampleSize = calculateInSampleSize(options, minW, minH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /**
     * Uses the larger of the rounded height and width ratios, and returns 1 when the image already
     * fits. Rounding means ratios below 1.5 stay at 1. For example, 1100x700 against 1000x600
     * gives ratios 1.1 and 1.17, both round to 1, and the image is decoded at full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int needWidth, int needHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > needHeight || width > needWidth) {
            final int halfHeight = Math.round((float) height / (float) needHeight);
            final int halfWidth = Math.round((float) width / (float) needWidth);
            inSampleSize = halfHeight >= halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * 得到图片的宽度和高度。
     *
     * @param filePath 图片路径
     * @return 宽度和高度
     */
    public static int[] getBitmapSize(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        // Reads only the header, so the pixel data is never loaded.
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{
                options.outWidth, options.outHeight
        };
    }

    public static Bitmap decodeResource(Resources resources, int id, Bitmap.Config config) {
        // Decodes the raw resource stream with a caller-chosen config instead of RGB_565, and
        // without subsampling.
        final InputStream inputStream = resources.openRawResource(id);

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeStream(inputStream, null, opts);
    }

    /**
     * 保存图片
     *
     * @param absoluteFileName 图片所在文件路径
     * @param bitmap           需要保存的图片
     * @param format           保存类型格式
     * @param quality          图片质量
     * @param destroy          是否销毁
     * @return 是否成功
     */
    public static boolean saveImage(String absoluteFileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean destroy) {
        // A null or empty path, or a recycled bitmap, returns false before the file is touched.
        // bitmap itself must be non-null.
        if (StringUtils.isNullOrEmpty((absoluteFileName)) || (bitmap.isRecycled())) {
            return false;
        }
        File bitmapFile = new File(absoluteFileName);
        BufferedOutputStream bos = null;
        boolean save = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(bitmapFile));
            bitmap.compress(format, quality, bos);
            bos.flush();
            // save becomes true once the data is written and flushed without an IOException.
            save = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // With destroy set, the bitmap is recycled even when writing failed, so callers must
            // not reuse it afterwards.
            if (destroy) {
                bitmap.recycle();
            }
            try {
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return save;
    }

    public static void saveImageJPG(String absoluteFileName, Bitmap bitmap, int quality) {
        // Recycles the bitmap after writing and discards the success flag.
        saveImage(absoluteFileName, bitmap, Bitmap.CompressFormat.JPEG, quality, true);
    }


    public static void saveImageJPG(String absoluteFileName, Bitmap bitmap, boolean destroy) {
        // Writes at quality 100.
        saveImage(absoluteFileName, bitmap, Bitmap.CompressFormat.JPEG, 100, destroy);
    }

    public static int[] saveImageJPG(String absoluteFileName, Bitmap bitmap) {
        int[] bitmapWH = new int[2];
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmapWH;
        }
        // The size is captured before saving because the save recycles the bitmap. A null or
        // recycled input gives {0, 0}.
        bitmapWH[0] = bitmap.getWidth();
        bitmapWH[1] = bitmap.getHeight();
        saveImageJPG(absoluteFileName, bitmap, true);
        return bitmapWH;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param imagePath 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readBitmapDegree(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotation orientations map to degrees. Every other value,
            // including mirrored ones, and any read failure give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param bitmap 原始图片
     * @param degree 要旋转的角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            // A 90 or 270 degree rotation swaps width and height in the result. The input bitmap
            // is not recycled here.
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            return bitmap;
        }
        return bitmap;
    }

    /**
     * 获得图片的类型
     */
    public static String getImageType(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The decoder's MIME type, such as image/jpeg, read without decoding pixels. It is null
        // when the file cannot be decoded.
        return opts.outMimeType;
    }

    // 圆角图片
    public static Bitmap toRoundedCorner(Bitmap bitmap, float pixels) {
        // Draws a rounded rectangle as a mask, then draws the source with SRC_IN so only pixels
        // inside the mask survive. The corners of the ARGB_8888 output stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 设置旋转度数为 0
     */
    public static void setDegreeZero(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String o = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, o);
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 黑白照片
    public static Bitmap toGrayWhite(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpGrayWhite = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayWhite);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 removes color and keeps luminance and the source alpha, giving a grayscale
        // copy.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayWhite;
    }

    // 黑白照片2
    public static Bitmap toBlackWhite(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Bitmap grayBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = bitmap.getPixel(i, j);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Thresholds the plain channel average. For example, (120, 90, 90) averages 100
                // and turns white, while (99, 99, 99) turns black. Alpha is forced to 255.
                int avg = (r + g + b) / 3;
                if (avg >= 100) {
                    avg = 255;
                }
                else {
                    avg = 0;
                }
                grayBitmap.setPixel(i, j, Color.argb(255, avg, avg, avg));
            }
        }
        return grayBitmap;
    }

    // 倒影
    public static Bitmap toReflection(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // preScale(1, -1) flips vertically, so the copied lower half becomes an upside-down
        // reflection.
        matrix.preScale(1, -1);

        // For a 100-pixel-tall source, rows 50 to 99 are flipped, and the output is 150 rows tall.
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2,
                width, height / 2, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height
                + height / 2, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmapWithReflection);
        c.drawBitmap(bitmap, 0, 0, null);
        Paint deafaultPaint = new Paint();
        // A 4-pixel band drawn with a default paint separates the original from its reflection,
        // which is drawn right below the band.
        c.drawRect(0, height, width, height + 4, deafaultPaint);

        c.drawBitmap(reflectionImage, 0, height + 4, null);
        Paint paint = new Paint();
        // The gradient shader combined with DST_IN below fades the reflection's alpha along its
        // height. The rectangle and the gradient end 4 pixels past the bitmap, and the canvas
        // clips that overflow.
        LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        c.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4,
                paint);
        return bitmapWithReflection;
    }

    // 旧照片2（怀旧色）
    public static Bitmap toOlder(Bitmap bitmap) {
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();

        ColorMatrix matrix = new ColorMatrix();
        // Row-major 4x5 matrix: red and green each get 50 added, while blue and alpha pass
        // through. The filter clamps the results, so light areas saturate and darker ones shift
        // toward yellow. The RGB_565 output drops transparency.
        matrix.set(new float[]
                {
                        1f, 0, 0, 0, 50f, 0, 1f, 0, 0, 50f,
                        0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0
                });
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmp;
    }

    // 浮雕效果
    public static Bitmap toRelief(Bitmap bitmap) {
        int height, width;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Bitmap bmpReturn = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        // the compared pixel trails the current one by two steps
        int last = bitmap.getPixel(0, 0);
        // Scanning runs down each column in turn, so at the top of a column the compared pixel
        // comes from the bottom of the previous one. An unchanged channel maps to 127. For
        // example, red 200 against 100 gives 227, and against 250 gives 77.
        int prev = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bitmap.getPixel(i, j);
                int r = Math.max(0, Math.min(255, Color.red(pixel) - Color.red(prev) + 127));
                int g = Math.max(0, Math.min(255, Color.green(pixel) - Color.green(prev) + 127));
                int b = Math.max(0, Math.min(255, Color.blue(pixel) - Color.blue(prev) + 127));
                // Differences are clamped to 0..255 before being packed into a color.
                bmpReturn.setPixel(i, j,
                        Color.argb(Color.alpha(pixel), r, g, b));
                prev = last;
                last = pixel;
            }
        }
        // Redraws bmpReturn onto itself through a zero-saturation filter, turning the embossed
        // colors gray in place.
        Canvas canvas = new Canvas(bmpReturn);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmpReturn, 0, 0, paint);
        return bmpReturn;
    }

    /**
     * 将彩色图片转换为模糊
     *
     * @param bitmap    位图
     * @param intensity 强度（模糊迭代数）
     * @return 返回模糊位图
     */
    public static Bitmap toFuzzy(Bitmap bitmap, int intensity) {

        // Each pass unpacks pixels into an r, g, b int array, replaces channel values with the
        // integer mean of the same channel one pixel left, right, above and below, then repacks
        // them. intensity is the number of passes, and 0 or less returns an unblurred copy. For
        // example, neighbors 10, 20, 30 and 41 sum to 101, and integer division gives 25.
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        int[] npx = new int[bitmap.getWidth() * bitmap.getHeight() * 3];
        int[] ppx = new int[bitmap.getWidth() * bitmap.getHeight() * 3];

        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        for (int i = 1; i <= intensity; i++) {
            int n = 0;
            for (int pix : px) {
                npx[n++] = Color.red(pix);
                npx[n++] = Color.green(pix);
                npx[n++] = Color.blue(pix);
            }
            // ppx starts as a copy so values outside the averaged range carry over, while all
            // averages read the unmodified npx of this pass.
            System.arraycopy(npx, 0, ppx, 0, npx.length);
            n = bitmap.getWidth() * 3 + 3;
            for (int j = 0; j < bitmap.getHeight() - 3; j++) {
                for (int k = 0; k < bitmap.getWidth() * 3; k++) {
                    ppx[++n] = Math.round((npx[n - bitmap.getWidth() * 3]
                            + npx[n - 3] + npx[n + 3] + npx[n
                            + bitmap.getWidth() * 3])
                            / 4);
                }
            }
            n = 0;
            for (int j = 0; j < px.length; j++) {
                // Java evaluates the arguments left to right, so three consecutive channel values
                // become one pixel. Color.rgb makes every pixel opaque.
                px[j] = Color.rgb(ppx[n++], ppx[n++], ppx[n++]);
            }
        }
        finalBitmap.setPixels(px, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        return finalBitmap;
    }

}
