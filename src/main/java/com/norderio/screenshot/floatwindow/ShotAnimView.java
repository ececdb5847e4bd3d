/*
 * Centred overlay that plays the screenshot animation: four arrow images each start their own
 * animation when the view is constructed. Only the up animation has a listener, and its end hides
 * the arrow rows and removes this window, so that animation's length sets how long the overlay
 * stays. The static width and height, taken from the inflated layout, let FloatWindowManager
 * centre the window before adding it.
 */
package com.norderio.screenshot.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norderio.screenshot.R;

public final class ShotAnimView extends LinearLayout {
	public static int width;
	public static int height;
	
	private ImageView upArrow;
	private ImageView downArrow;
	private ImageView leftArrow;
	private ImageView rightArrow;
	
	View updownView;
	View leftRightView;

	public ShotAnimView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_anim_activity_layout, this);
		View view = findViewById(R.id.floatview_layout);
		width = view.getLayoutParams().width;
		height = view.getLayoutParams().height;

		updownView = findViewById(R.id.edit_pic_shot_anim_updown);
		leftRightView = findViewById(R.id.edit_pic_shot_anim_leftright);
		upArrow = (ImageView) findViewById(R.id.edit_pic_shot_anim_up);
		downArrow = (ImageView) findViewById(R.id.edit_pic_shot_anim_down);
		leftArrow = (ImageView) findViewById(R.id.edit_pic_shot_anim_left);
		rightArrow = (ImageView) findViewById(R.id.edit_pic_shot_anim_right);
		
		updownView.setVisibility(VISIBLE);
		leftRightView.setVisibility(VISIBLE);
		
		Animation up_anim = AnimationUtils.loadAnimation(getContext(), R.anim.shot_up);
		// Completion is detected on this one animation only; the down, left and right animations
		// run without a listener.
		up_anim.setAnimationListener(new ShotAnimListener(this));
		upArrow.setVisibility(VISIBLE);
		upArrow.startAnimation(up_anim);

		Animation down_anim = AnimationUtils
				.loadAnimation(getContext(), R.anim.shot_down);
		downArrow.setVisibility(VISIBLE);
		downArrow.startAnimation(down_anim);
		
		Animation left_anim = AnimationUtils.loadAnimation(getContext(), R.anim.shot_left);
		leftArrow.setVisibility(VISIBLE);
		leftArrow.startAnimation(left_anim);
		
		Animation right_anim = AnimationUtils.loadAnimation(getContext(), R.anim.shot_right);
		rightArrow.setVisibility(VISIBLE);
		rightArrow.startAnimation(right_anim);
	}

}
