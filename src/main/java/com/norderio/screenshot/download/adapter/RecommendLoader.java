/*
 * Fills list rows with a download task's name, description, icon and an action button whose label
 * and enabled state follow the task's status. bind records which task each holder shows and which
 * holder shows each URL, so refresh can redraw the matching row when a task changes. Every button
 * shares one ButtonClickListener, which reads the task back from the button's tag.
 */
package com.norderio.screenshot.download.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public final class RecommendLoader {
	AppDownloadManager downloadManager;
	Context context;
	private ButtonClickListener clickListener;
	/**
	 * Keyed by task URL. A later bind with the same URL replaces the holder, and no entry is ever
	 * removed.
	 */
	private Map holdersByUrl;
	private Map tasksByHolder;
	private ImageLoader imageLoader;
	
	public RecommendLoader(Context context) {
		this.context = context;
		clickListener = new ButtonClickListener(this);
		downloadManager = AppDownloadManager.getInstance(this.context);
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), 
			R.drawable.ic_launcher), 
			downloadManager.getIconDir());
		tasksByHolder = new HashMap();
		holdersByUrl = new HashMap();
	}

	private void render(ViewHolder holder, DownloadTask task) {
		holder.title.setText(task.getAppName());
		holder.subtitle.setText(task.getDescription());
		imageLoader.displayImage(task.getAppIcon(), holder.icon);
		
		// Statuses without a case, such as 4, keep the button text and enabled state from this
		// holder's previous render.
		switch (task.getStatus()) {
			default :
				break;

			case 0 :
			case 1:
				if (task.getOperation() == 1) {
					holder.button.setText(context.getString(R.string.btn_wait));
					holder.button.setEnabled(false);
				} else {
					holder.button.setEnabled(true);
					holder.button.setText(context.getString(R.string.btn_install));
				}
				break;
			case 3:
				holder.button.setText(context.getString(R.string.btn_installing));
				holder.button.setEnabled(false);
				break;

			case 2 :
				holder.button.setEnabled(true);
				// Progress is truncated to an int, so 42.7 shows as 42%.
				holder.button.setText(new StringBuilder(String.valueOf((int) task.getProgress())).append("%").toString());
				break;

			case 5 :
				holder.button.setEnabled(true);
				holder.button.setText(context.getString(R.string.btn_continue));
				break;

			case 6 :
				holder.button.setEnabled(true);
				holder.button.setText(context.getString(R.string.btn_install));
				break;
			case 7 :
				if (task.getOperation() == 0) {
					holder.button.setEnabled(true);
					holder.button.setText(R.string.btn_install);
				} else {
					holder.button.setEnabled(false);
					holder.button.setText(R.string.btn_wait);
				}
				break;
			case 8:
				holder.button.setEnabled(true);
				holder.button.setText(context.getString(R.string.btn_install));
				break;
			case 9:
				holder.button.setEnabled(true);
				holder.button.setText(context.getString(R.string.btn_start));
				break;
			case 10:
				holder.button.setText(context.getString(R.string.btn_wait));
				holder.button.setEnabled(false);
				break;
		}

		holder.button.setTag(task);
		holder.button.setOnClickListener(clickListener);
	}

	public final void bind(ViewHolder holder, DownloadTask task) {
		tasksByHolder.put(holder, task);
		holdersByUrl.put(task.getUrl(), holder);
		render(holder, task);
	}

	public final void refresh(DownloadTask task) {
		if (task == null)
			return;

		ViewHolder holder = (ViewHolder) this.holdersByUrl.get(task.getUrl());
		if (holder == null)
			return;

		DownloadTask boundTask = (DownloadTask) this.tasksByHolder.get(holder);
		// The URL map can still point at a holder that was later bound to another task; comparing
		// apk names drops updates meant for the old row.
		if ((boundTask == null) || !boundTask.getApkName().equals(task.getApkName()))
			return;

		render(holder, task);
	}
}
