/*
 * Stores images as PNG files in an ubkImgCache folder under the app cache directory, one file per
 * URL, and reads them back for the image loader. instance creates one shared object lazily; its
 * constructor sets the save path and creates the folder if it is absent. getBitmap and putBitmap
 * turn a URL into a file name the same way, so a stored image is found again by the same URL.
 */
package com.evnotor.ubk.sdk.base.net.ubk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnotor.ubk.sdk.base.net.ubk.toolbox.ImageLoader;
import com.evnotor.ubk.sdk.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * 图片持久化缓存类
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    /**
     * Static and set by the constructor, so every call uses the path fixed when the single
     * instance was built.
     */
    private static String mSavePath;
    private static DiskLruImageCache lruImageCache;

    public static DiskLruImageCache instance(Context context) {
        if (lruImageCache == null) {
            synchronized (DiskLruImageCache.class) {
                if (lruImageCache == null) {
                    lruImageCache = new DiskLruImageCache(context);
                }
            }
        }
        return lruImageCache;
    }

    private DiskLruImageCache(Context context) {
        mSavePath = FileUtil.getCacheDirPath(context) + "/" + "ubkImgCache";
        if (!FileUtil.isDirectoryPath(mSavePath)) {
            FileUtil.makeDirectory(mSavePath);
        }
    }

    /**
     * The file name is the whole URL, encoded, so URLs that end in the same segment keep one file
     * each.
     */
    private String convertImageName(String url) {
        if (url != null) {
            return URLEncoder.encode(url);
        }
        return url;
    }

    @Override
    public Bitmap getBitmap(String url) {
        url = convertImageName(url);
        String fileName = mSavePath + "/" + url;
        if (FileUtil.isFilePath(fileName)) {
            // Returns null when no file exists; decodeFile also yields null for a file it cannot
            // decode.
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        url = convertImageName(url);
        String fileName = mSavePath + "/" + url;
        // An existing file is kept, so the first bitmap stored for a URL is the one later
        // returned.
        if (FileUtil.isFilePath(fileName)) {
            return;
        }
        Bitmap.CompressFormat ft = Bitmap.CompressFormat.PNG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(fileName));
            // PNG is lossless, so the quality value 100 does not change the output; a write
            // failure is only printed.
            bitmap.compress(ft, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((fos != null)) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
