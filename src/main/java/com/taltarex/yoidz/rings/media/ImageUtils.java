/*
 * Returns an image's displayed width and height as {width, height}. The bounds come from the file
 * header without decoding any pixels. The two values are swapped when the EXIF orientation says
 * the image is rotated 90 or 270 degrees.
 */
package com.taltarex.yoidz.rings.media;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * 获取图片的大小
     *
     * @param imagePath
     * @return 返回图片信息
     */
    public static int[] getImageSize(String imagePath) {
        // The 200 × 200 defaults are always overwritten by outWidth and outHeight below, so they
        // never reach the caller.
        int[] imageSize = new int[]{200, 200};
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等。
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;
        //获取图片旋转角度
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // If the EXIF data cannot be read, orientation stays ORIENTATION_NORMAL and no swap
            // happens.
            orientation = new ExifInterface( imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 旋转 90 或 270 度时宽高互换
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // For example, a 4000 × 3000 header with ORIENTATION_ROTATE_90 returns {3000, 4000}.
            imageSize[0] = options.outHeight;
            imageSize[1] = options.outWidth;

        }
        return imageSize;
    }

}
