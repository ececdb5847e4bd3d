package com.norderio.screenshot.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers that retry after OutOfMemoryError. flipVertical and rotateBitmap recycle their
 * input, unless it is itself the result.
 */
public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Create a bitmap safely.
     * 
     * @param width The width of the new bitmap.
     * @param height The height of the new bitmap.
     * @param attempts The number of attempts.
     * @return A new bitmap.
     */
    public static Bitmap createBitmap(int width, int height, int attempts) {
        // Makes at most attempts tries, running gc and waiting 600 ms after each OutOfMemoryError.
        // Returns null when every try fails or attempts is 0 or less.
        Bitmap retVal = null;
        while (retVal == null && attempts > 0) {
            attempts--;
            try {
                retVal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e1) {
                }
            }
        }
        return retVal;
    }

    /**
     * Recycles the input, so callers must keep only the returned bitmap.
     */
    public static Bitmap flipVertical(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        Bitmap retVal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        recycleBitmap(bitmap);
        return retVal;
    }

    /**
     * Copy a bitmap safely.
     * 
     * @param src The source object.
     * @param attempts The number of attempts.
     * @return A new bitmap.
     */
    public static Bitmap copyBitmap(Bitmap src, int attempts) {
        // Same retry rule as createBitmap. The copy is a mutable ARGB_8888 bitmap whatever the
        // source config.
        Bitmap retVal = null;
        while (retVal == null && attempts > 0) {
            attempts--;
            try {
                retVal = src.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e1) {
                }
            }
        }
        return retVal;
    }

    /**
     * Clamps the region into the bitmap before cropping. For example, x=-5 becomes 0, and width
     * 500 at x=300 on a 600-wide bitmap becomes 300. A start at or past the right or bottom edge
     * moves to the last column or row, and a size of 0 or less becomes 1.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, int attempts) {
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (x >= bitmap.getWidth())
            x = bitmap.getWidth() - 1;
        if (y >= bitmap.getHeight())
            y = bitmap.getHeight() - 1;

        if (width <= 0)
            width = 1;
        if (x + width > bitmap.getWidth())
            width = bitmap.getWidth() - x;

        if (height <= 0)
            height = 1;
        if (y + height > bitmap.getHeight())
            height = bitmap.getHeight() - y;

        Bitmap retVal = null;
        while (retVal == null && attempts > 0) {
            attempts--;
            try {
                retVal = Bitmap.createBitmap(bitmap, x, y, width, height);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e1) {
                }
            }
        }
        return retVal;
    }

    /**
     * Returns a copy of the path's bounding box, with pixels outside the path left as the dark
     * background. The caller's path is shifted to the origin by this call.
     */
    public static Bitmap clipToPath(Bitmap bitmap, Path path) {
        Bitmap retVal = null;
        if (bitmap != null) {
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            Bitmap processimg = createBitmap((int) rectF.width(), (int) rectF.height(), 3);
            if (processimg != null) {
                Canvas canvas = new Canvas(processimg);
                canvas.drawColor(0xff313131);
                canvas.save();
                // The offset must come after computing bounds. rectF keeps source coordinates for
                // the draw below, while the path must match the new bitmap's origin.
                path.offset(-rectF.left, -rectF.top);
                
                // Only mode 0 clips to the path; other modes keep the full rectangle.
                if (EasyScreenShotApplication.getInstance().getScreenModeSettings().getClipScreenMode() == 0) {
                    canvas.clipPath(path, Region.Op.INTERSECT);
                }
                canvas.drawBitmap(bitmap, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right,
                        (int) rectF.bottom), new Rect(0, 0, (int) rectF.width(), (int) rectF.height()),
                        null);
                canvas.restore();
                retVal = processimg;
            }
        }
        return retVal;
    }

    public static Bitmap decodeBitmap(String imagePath) {
        Bitmap bitmap = null;
        if (FileUtil.fileExists(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }
    
    public static Bitmap decodeSampled(String imagePath, int attempts) {
        Bitmap bitmap = null;
        if (FileUtil.fileExists(imagePath)) {
            while (bitmap == null && attempts > 0) {
                attempts--;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize grows with each retry: with attempts 3, the tries use 1, 2,
                    // then 3.
                    options.inSampleSize = 3- attempts;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }
        return bitmap;
    }
    
    public static Bitmap decodeScaled(String imagePath, int requestWidth, int requestHeight) {
        Bitmap bitmap = null;
        if (FileUtil.fileExists(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {              
                // This bounds-only decode fills outWidth and outHeight and returns null.
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                // For example, 1000x500 requested at 400x400 gives ratios 3 and 2, so inSampleSize
                // is 3.
                int ratioWidth = (int) Math.ceil((float) options.outWidth / (float) requestWidth);
                int ratioHeight = (int)Math.ceil((float) options.outHeight / (float) requestHeight);
                
                // Only subsample when both sides of the image exceed the
                // requested size
                if (ratioWidth > 1 && ratioHeight > 1) {
                    if (ratioWidth > ratioHeight) {
                        // Use the larger of the two ratios
                        options.inSampleSize = ratioWidth;
                    } else {
                        options.inSampleSize = ratioHeight;
                    }
                }

                // Actually load the image
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    public static boolean saveJpeg(Bitmap src, String path) {
        boolean bResult = false;
        FileOutputStream fosPhoto = null;
        try {
            File fileNew = new File(path);

            if (fileNew.exists()) {
                LogUtil.debug(TAG, "file exist: " + path);
            }

            // An existing file at this path is truncated and overwritten.
            fosPhoto = new FileOutputStream(fileNew);

            // compress() answers false when the encoding or a write fails, e.g. on a full storage
            boolean written = src.compress(Bitmap.CompressFormat.JPEG, 100, fosPhoto);
            fosPhoto.flush();
            bResult = written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fosPhoto != null) {
                try {
                    fosPhoto.close();
                } catch (Exception e) {
                }
            }
        }
        return bResult;
    }
    
    /**
     * No separator is inserted, so dir must end with one.
     */
    public static boolean saveJpeg(Bitmap src, String dir, String name) {
        return saveJpeg(src, dir +name);
    }

    /**
     * Recycles the source, so callers must keep only the returned bitmap. A turn by 0 or 360
     * degrees may return the source itself, which is then kept.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        if (src == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap retVal = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (retVal != src)
            recycleBitmap(src);
        return retVal;
    }

    public static void recycleBitmap(Bitmap recycle) {
        // Null or already recycled bitmaps are ignored.
        if (recycle != null && !recycle.isRecycled()) {
            recycle.recycle();
            System.gc();
        }
    }
}
