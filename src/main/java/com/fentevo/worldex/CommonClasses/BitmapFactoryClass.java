package com.fentevo.worldex.CommonClasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Decodes camera photos at a reduced size, turned upright by their EXIF orientation, and encodes
 * bitmaps as Base64 text for the server.
 */
public class BitmapFactoryClass {

    /**
     * Size of the photo kept for preview, save and upload.
     */
    public static final int REQUIRE_WIDTH = 480;
    public static final int REQUIRE_HEIGHT = 640;

    /**
     * Larger size used by decodeSampledBitmapFromResourceForUploadRotated.
     */
    private static final int UPLOAD_WIDTH = 960;
    private static final int UPLOAD_HEIGHT = 1280;

    public static Bitmap decodeSampledBitmapFromResourceRotated(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return rotateBitmap(path, bitmap);
    }

    public static Bitmap decodeSampledBitmapFromResourceForUploadRotated(String path) {
        return decodeSampledBitmapFromResourceRotated(path, UPLOAD_WIDTH, UPLOAD_HEIGHT);
    }

    /**
     * PNG at quality 100, Base64 with DEFAULT flags (line breaks included), as UploadPODActivity
     * does.
     */
    public static String BitmapToBase64StringConvertion(Bitmap myBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static String ByteToBase64StringConversion(Bitmap myBitmap) {
        return BitmapToBase64StringConvertion(myBitmap);
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Turns the bitmap by the orientation the camera wrote into the file's EXIF data. A file
     * without EXIF data, or one that cannot be read, leaves the bitmap as decoded.
     */
    private static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
