/*
 * Pager adapter that builds one page for each path in the activity's picPaths list, so the page
 * count follows that list's size. Each page inflates an image layout and loads the file through
 * the activity's image loader when the file exists, or shows a background drawable when it
 * doesn't; a tap on the page toggles the bars. The inflated layout is the page's key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.norderio.screenshot.ui;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.FileUtil;
import com.polites.android.GestureImageView;

/**
 * 图片显示的适配器
 * @ClassName ImagePagerAdapter
 * */
final class ImagePagerAdapter extends PagerAdapter{
	/**包装之后的类*/
	final ImageDetailsActivity activity;

	/**构造器.*/
	ImagePagerAdapter(ImageDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		return activity.picPaths.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		String picPath = (String) activity.picPaths.get(position);
		View imageLayout = LayoutInflater.from(activity).inflate(R.layout.standard_image, null);
		final GestureImageView customImageView = (GestureImageView) imageLayout.findViewById(R.id.image);
		if(FileUtil.fileExists(picPath)){
			activity.imageLoader.loadImage(picPath,customImageView);
		}else{
			customImageView.setImageResource(R.drawable.pic_background);
		}
		customImageView.setOnClickListener(new ImageClickListener(this));
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
