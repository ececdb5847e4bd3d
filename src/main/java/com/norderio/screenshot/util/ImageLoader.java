package com.norderio.screenshot.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

	private static Map cache = Collections.synchronizedMap(new HashMap());
	private Bitmap defaultBitmap; //default bitmap to show while downloading
	private String cacheDir;	//cache directory
	static Map viewUrls = Collections.synchronizedMap(new WeakHashMap());
	private static ExecutorService executor = Executors.newFixedThreadPool(5);  
	
	
	public ImageLoader(Bitmap defaultBmp, String dir) {
		defaultBitmap = defaultBmp;
		cacheDir = dir;
	}
	
	private static Bitmap getCachedBitmap(String url) {
		if(cache.containsKey(url)){
	        return (Bitmap)((SoftReference)cache.get(url)).get();
		}else{
			return null;
		}
	}

	final Bitmap decodeAndCache(String webUrl, int width, int height) {
		Bitmap bmp = null;
		try {
			bmp = getBitmapFromFile(webUrl); //downloads into the cache dir first if missing
			if (bmp == null) {
				return null;
			}
			if (width > 0 && height > 0) {
				bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
			}
			cache.put(webUrl, new SoftReference(bmp));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bmp;
	}
	
	private Bitmap getBitmapFromFile(String url) {

		String filename = url.substring(url.lastIndexOf("/") + 1);
		if (filename.length() > 50) {
			filename = filename.substring(filename.length() - 20);
		}
		boolean local = url.startsWith("/"); // a picture on this device is read where it is
		File file = local ? new File(url) : new File(cacheDir, filename);
		FileInputStream in = null;
		// from sd cache
		Bitmap bitmap = null;
		if (!file.exists() && !local) {
			FileUtils.downloadFile(url, cacheDir, filename);
		} 
		try {
			in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return bitmap;
	}
	
	// load bitmap using hash map first then file
	public final void displayImage(String url, ImageView imageView) {
		viewUrls.put(imageView, url);
		// first try load from map
		Bitmap bitmap = getCachedBitmap(url);
		// if found, display immediately
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// not in the map, try the cached file
			String filename = url.substring(url.lastIndexOf("/") + 1);
			if (filename.length() > 50) {
				filename = filename.substring(filename.length() - 20);
			}
			String path = cacheDir + File.separator + filename;
			File file = new File(path);
			if (file.exists()) {
				//file is found
				bitmap = BitmapFactory.decodeFile(path);
				imageView.setImageBitmap(bitmap);
			} else {
				// show the default bitmap while loading in the background
				imageView.setImageBitmap(defaultBitmap);
				ImageViewCallback cb = new ImageViewCallback(this, imageView, url);
				executor.execute(new ImageDecodeTask(this, url, imageView, cb));
			}
			
		}
	}
	
	// load bitmap from hash map first, else load in the background
	public final void displayGestureImage(String url, GestureImageView imageView) {
		Bitmap bitmap = null;
		viewUrls.put(imageView, url);
		// first try load from map
		bitmap = getCachedBitmap(url);
		// if found, display immediately
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			GestureViewCallback cb = new GestureViewCallback(this, imageView, url);
			executor.execute(new GestureDecodeTask(this, url, cb));
		}
	}	
	
	// load bitmap from hash map first, else show default and load in the background
	public final void displayImageWithCallback(final String url, final ImageView imageView) {
		
		viewUrls.put(imageView, url);
		// first try load from map
		Bitmap bitmap = getCachedBitmap(url);
		// if found, display immediately
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBitmap);
			ImageLoadCallback cb = new ImageLoadCallback(this, imageView, url);
			executor.execute(new ImageDecodeRunnable(this, url, cb));
		}
	}	
	
	// a local picture path or a URL, shown through the one cache
	public final void loadImage(String path, ImageView imageView) {
		displayImageWithCallback(path, imageView);
	}
	
	public final void loadImage(String path, GestureImageView imageView) {
		displayGestureImage(path, imageView);
	}


}
