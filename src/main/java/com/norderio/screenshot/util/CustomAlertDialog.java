/*
 * A themed dialog that stores its title, message, button labels, listeners and layout until it is
 * shown, then binds and fills its views in onCreate. Because onCreate reads the stored values, the
 * setters must be called before show(); only centerMessage and setButtonMode also change views
 * that are already bound. Clicks on the two buttons go to PositiveClickListener and
 * NegativeClickListener, which read the package-private listener fields, call them with this
 * dialog and then dismiss it. The window is sized to 85% of the display width.
 */
package com.norderio.screenshot.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;

public final class CustomAlertDialog extends Dialog {
	private Context context;
	/**
	 * A negative value means the layout's own gravity is kept; centerMessage sets it to
	 * Gravity.CENTER, and onCreate applies it only when it is non-negative.
	 */
	private int gravity = -1;
	private TextView messageView;
	private View dividerView;
	private Button negativeButton;
	private CharSequence negativeText;
	private Button positiveButton;
	private CharSequence positiveText;
	private CharSequence message;
	private int layoutResId=R.layout.custom_alert_dialog;
	private TextView titleView;
	private CharSequence title;
	/**
	 * Null until onCreate runs with the edit-text layout, where it is bound and prefilled with the
	 * SD path.
	 */
	public EditText editText=null;

	/**
	 * Defaults to 0. onCreate applies it after the text-based visibility checks, so both buttons
	 * end up hidden unless setButtonMode(1) or setButtonMode(2) was called.
	 */
	private int buttonMode;

	/**
	 * Mode 0 hides every button, 1 shows only the negative button, and 2 shows both buttons with
	 * the divider. The null checks let this run before onCreate has bound the views.
	 */
	private void setButtonVisibility(int buttonNo) {
		switch (buttonNo) {
		case 0:
			if (positiveButton != null) {
				positiveButton.setVisibility(View.GONE);
			}
			if (dividerView != null) {
				dividerView.setVisibility(View.GONE);
			}
			if (negativeButton != null) {
				negativeButton.setVisibility(View.GONE);
			}
			break;

		case 1:
			if (positiveButton != null) {
				positiveButton.setVisibility(View.GONE);
			}
			if (dividerView != null) {
				dividerView.setVisibility(View.GONE);
			}
			if (negativeButton != null) {
				negativeButton.setVisibility(View.VISIBLE);
			}
			break;

		case 2:
			if (positiveButton != null) {
				positiveButton.setVisibility(View.VISIBLE);
			}
			if (dividerView != null) {
				dividerView.setVisibility(View.VISIBLE);
			}
			if (negativeButton != null) {
				negativeButton.setVisibility(View.VISIBLE);
			}
			break;

		}

	}

	public final void setDeleteMessage() {
		this.message = context.getResources().getText(
				R.string.gallay_pic_btn_delete_dialog_msg);
	}

	/**
	 * Takes effect only if called before the dialog is first shown, because onCreate inflates
	 * whatever id is stored here. The layout must contain dialog_title, dialog_message,
	 * positive_btn and negative_btn, since onCreate uses them without null checks.
	 */
	public final void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	DialogInterface.OnClickListener negativeListener;

	DialogInterface.OnClickListener positiveListener;

	public CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
	}

	public final void setPositiveButton(int textResId,
			DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
		this.positiveText = this.context.getResources().getText(textResId);
	}

	public final void setMessage(CharSequence message) {
		this.message = message;
	}

	public final void centerMessage() {
		this.gravity = Gravity.CENTER;
		if (messageView != null)
			messageView.setGravity(gravity);
	}

	/**
	 * Values outside 0..2 are ignored and leave the current mode unchanged; for example, 3 changes
	 * nothing.
	 */
	public final void setButtonMode(int buttonNo) {
		if (buttonNo >= 0 && buttonNo <= 2) {
			this.buttonMode = buttonNo;
			setButtonVisibility(buttonNo);
		}
	}

	public final void setNegativeButton(int textResId,
			DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
		this.negativeText = this.context.getResources().getText(textResId);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set; the title is shown in the layout's own title view instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(this.layoutResId);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		// For example, a display 1080 pixels wide gives 0.85 * 1080 = 918 pixels, truncated to
		// int.
		layoutParams.width = ((int) (0.85F * window
				.getWindowManager().getDefaultDisplay().getWidth()));
		window.setAttributes(layoutParams);
		this.titleView = ((TextView) findViewById(R.id.dialog_title));
		this.messageView = ((TextView) findViewById(R.id.dialog_message));
		this.positiveButton = ((Button) findViewById(R.id.positive_btn));
		this.negativeButton = ((Button) findViewById(R.id.negative_btn));
		this.dividerView = findViewById(R.id.button_divider);
		
		// Only the edit-text layout has dialog_editview, so the field is looked up for that layout
		// alone.
		if (this.layoutResId==R.layout.custom_alert_edittext_dialog) {
			this.editText = (EditText) findViewById(R.id.dialog_editview);
			if (editText != null) {
				String rootpath = EasyScreenShotApplication.getInstance().getSdPath();
				editText.setText(rootpath);
			}
		}

		// Each optional part is hidden when its stored value is null, so a dialog with no title or
		// no message takes no space for it.
		if (this.title == null) {
			this.titleView.setVisibility(View.GONE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(this.title);
		}

		if (this.message == null) {
			this.messageView.setVisibility(View.GONE);
		} else {
			this.messageView.setVisibility(View.VISIBLE);
			this.messageView.setText(this.message);
		}

		if (this.positiveText == null) {
			this.positiveButton.setVisibility(View.GONE);
		} else {
			this.positiveButton.setVisibility(View.VISIBLE);
			this.positiveButton.setText(this.positiveText);
		}

		if (this.negativeText == null) {
			this.negativeButton.setVisibility(View.GONE);
		} else {
			this.negativeButton.setVisibility(View.VISIBLE);
			this.negativeButton.setText(this.negativeText);
		}
		// Overrides the visibility set from the button texts above, so the button mode decides
		// which buttons are finally shown.
		setButtonVisibility(this.buttonMode);
		this.positiveButton
				.setOnClickListener(new PositiveClickListener(this));
		this.negativeButton
				.setOnClickListener(new NegativeClickListener(this));
		if (this.gravity >= 0)
			this.messageView.setGravity(this.gravity);
	}

	@Override
	public final void setTitle(int titleResId) {
		super.setTitle(titleResId);
		this.title = this.context.getResources().getText(titleResId);
	}

	@Override
	public final void setTitle(CharSequence title) {
		super.setTitle(title);
		this.title = title;
	}

}
