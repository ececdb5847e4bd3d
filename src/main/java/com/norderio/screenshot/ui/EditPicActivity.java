/*
 * Runs the picture editor screen. It loads an image from the path in its launching intent and may
 * clip, rotate or flip it. It then hands the image to an EditPicView, where the user can crop, add
 * text, draw pen marks, apply mosaic or rotate before saving or sharing a JPEG. currentMode
 * records the active tool, and switching tools first calls commitClip so the old tool's pending
 * work, flagged by clipPending, is merged into the view's bitmap. EditPicView calls back through
 * the GraphicHandler methods to report crop state, request the text editor and mark work as
 * pending or merged. hasChanges follows the view's undo count and decides whether back asks for
 * confirmation and whether saving writes a file.
 */
package com.norderio.screenshot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.baidu.mobstat.StatService;
import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.image.ScreenshotNamer;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.engine.graphic.EditPicView;
import com.norderio.screenshot.engine.graphic.GraphicHandler;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;

public class EditPicActivity extends StatActivity implements View.OnClickListener,
        GraphicHandler {

    /**
     * Lets onWindowFocusChanged open the share panel only on the first focus gain after a launch
     * with doAction 1; it is cleared there.
     */
    private boolean firstFocus = true;
    /** 编辑 */
    private View wordToolsView;
    /** 马赛克 */
    private View sizeToolsView;
    /**
     * One button in the tools bar. It shows a close icon while an option panel is open, or, when
     * the panel is collapsed, the icon of the current pen, size or text color.
     */
    private ImageView smallToolsButton;
    /**
     * Holds the picture, the active tool and the undo/redo history; every edit made in this
     * activity goes through it.
     */
    EditPicView editPicView;
    private TextView actionBarShare;
    /** 剪切按钮  */
    private TextView clipButton;
    /** 编辑按钮 */
    private TextView editButton;
    /** 画笔按钮 */
    private TextView penButton;
    /** 马赛克按钮 */
    private TextView macicButton;
    /** 旋转按钮  */
    private TextView spinTab;
    /**  旋转Layout  */
    private View spinLayout;
    /**  向左  */
    private TextView spinLeftView;
    /**  向右  */
    private TextView spinRightView;
    /** 完成按钮  */
    private TextView okButton;
    /** 保存路径  */
    private String savedPicPath = null;
    /**
     * Source file named by the intent; with doAction 1 the clipped picture is written back over
     * it.
     */
    private String picPath;
    private String scaledPicPath = null;
    /** 当前图片是否有未保存的修改  */
    private boolean hasChanges = false;
    /**
     * True when the intent marks the editor as opened from a capture; saving then writes a file
     * even without edits, and the editor starts in clip mode.
     */
    private boolean fromScreenshot = false;

    /**
     * The decoded picture at load time; shareImage later reuses this field for the thumbnail, and
     * onDestroy recycles whatever it then holds.
     */
    Bitmap bitmap ;
    /** 是否有待合成到图片中的编辑 */
    private boolean clipPending = false;
    private TextView tipsText;
    private TextView tipsDescText;
    private ImageView tipsHand;
    private View penRedLineView;
    private View penRedRecView;
    private View penBlackLineView;
    private View penBlackRecView;
    private View penYellowLineView;
    private View penYellowRecView;
    private View penBlueLineView;
    private View penBlueRecView;
    private ImageView penSizeSmallView;
    private ImageView penSizeMediumView;
    private ImageView penSizeLargeView;
    private ImageView penSizeXlView;
    /**
     * True when the option panel of the current tool is collapsed behind smallToolsButton;
     * persisted as is_show_small_btn and set by hideToolAnimated.
     */
    private boolean smallToolsShown = false;
    /** 标识当前执行操作*/
    private int currentMode = 0;
    private View toolsBar;
    /**
     * 启动时附带的操作，1为剪切后分享
     */
    private int doAction;
    private View backArea;
    private TextView actionBarBackText;
    private EditText wordEditView;
    private TextView wordOkView;
    private View wordColorTools;
    private View penSettingTools;
    private Button blackColorButton;
    private Button whiteColorButton;
    private Button redColorButton;
    private Button yellowColorButton;
    private Button blueColorButton;
    private int defaultWordColorId = R.id.edit_word_color_red;
    private int currentWordColorId = R.id.edit_word_color_white;
    private int currentPenSizeId = R.id.pen_size_l;
    /**
     * Created only when the custom share panel is used; null until then.
     */
    private cn.pelrito.youtui_template.ShareConfig shareHelper = null;
    private ImageView undoButton;
    /** 执行重做 */
    private ImageView redoButton;

    /**
     * Same object as this; onStateChanged reads its colors through it.
     */
    Context context = this;

    /**
     * Called by EditPicView with whether a crop area is marked: the clip button then reads as the
     * confirm label in the pressed color, otherwise as the plain clip label. The Boolean is
     * unboxed here.
     */
    @Override
    public final void onStateChanged(Boolean hasClipArea) {
        if (clipButton != null) {
            if (hasClipArea) {
                clipButton.setText(R.string.edit_pic_btn_sure_clip);
                clipButton.setTextColor(context.getResources().getColor(R.color.actionbar_buttom_press));
            }else {
                clipButton.setText(R.string.edit_pic_btn_clip);
                clipButton.setTextColor(context.getResources().getColor(R.color.actionbar_buttom_normal));
            }
        }
    }

    /**
     * Stops the moving hand and hides all three crop hints, then resets the clip button label;
     * onClick and confirmExit call this first, so any tap dismisses the hints.
     */
    @Override
    public final void hideClipTips() {
        tipsHand.clearAnimation();
        tipsHand.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        tipsDescText.setVisibility(View.GONE);
        onStateChanged(false);
    }

    /**
     * 显示文字输入面板
     * @param text
     */
    @Override
    public final void showWordEditor(String text) {
        // Looked up on each call, so the field is set here even if the text tab was never opened
        // before.
        wordToolsView = findViewById(R.id.edit_pic_tools_word);
        wordToolsView.setVisibility(View.VISIBLE);
        wordEditView = (EditText) findViewById(R.id.edit_word_editview);
        // Earlier text is put back for editing unless it is empty or equals the placeholder hint
        // string; in those cases the field keeps what it already holds.
        if (!FileUtil.isEmpty(text)
                && !text.equals(getString(R.string.edit_pic_editword_tips))) {
            wordEditView.setText(text);
        }
        wordOkView = (TextView) findViewById(R.id.edit_word_ok);
        wordOkView.setOnClickListener(this);
        // The color row is hidden while typing; the edit_word_ok case in onClick shows it again.
        if (wordColorTools != null) {
            wordColorTools.setVisibility(View.GONE);
        }
        wordEditView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED opens the keyboard although the focus was requested from code rather
            // than by a tap.
            imm.showSoftInput(wordEditView, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * EditPicView reports that a tool finished its work; the result now waits to be merged by
     * commitClip or onEnabledChanged.
     */
    @Override
    public final void onEnd() {
        clipPending = true;
    }

    /**
     * With undo true the view's render is merged as its new base bitmap; with false the view only
     * re-renders and nothing is merged. The undo and redo buttons are refreshed only when the
     * merge did not fail.
     */
    @Override
    public final void onEnabledChanged(boolean undo) {
        boolean success;
        if (undo) {
            Bitmap bitmap = editPicView.renderBitmap(true);
            success = editPicView.setProcessedBitmap(bitmap);
            // The tool's work is merged and is an undo step now, so nothing is left pending.
            clipPending = false;
        } else {
            editPicView.renderBitmap(false);
            success = true;
        }
        if (success) {
            refreshUndoRedo();
        }
    }

    /**
     * Activity启动完成后  再加载图片
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Wires the action bar and the tool tabs to onClick; undo and redo start disabled until
        // refreshUndoRedo finds history.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_pic_main);
        backArea = findViewById(R.id.back_area);
        actionBarBackText = (TextView) findViewById(R.id.action_bar_back_text);
        backArea.setOnClickListener(this);
        undoButton = (ImageView) findViewById(R.id.edit_pic_undo_btn);
        redoButton = (ImageView) findViewById(R.id.edit_pic_redo_btn);
        actionBarShare = (TextView) findViewById(R.id.action_bar_share);
        actionBarShare.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        undoButton.setEnabled(false);
        redoButton.setOnClickListener(this);
        redoButton.setEnabled(false);

        editPicView = (EditPicView) findViewById(R.id.edit_pic_view);

        clipButton = (TextView) findViewById(R.id.edit_pic_btn_clip);
        clipButton.setOnClickListener(this);

        penButton = (TextView) findViewById(R.id.edit_pic_btn_pen);
        penButton.setOnClickListener(this);

        spinTab = (TextView) findViewById(R.id.action_bar_spin);
        spinTab.setOnClickListener(this);

        macicButton = (TextView) findViewById(R.id.edit_pic_btn_macic);
        macicButton.setOnClickListener(this);

        okButton = (TextView) findViewById(R.id.edit_ok);
        okButton.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.edit_pic_btn_edit);
        editButton.setOnClickListener(this);

        toolsBar = findViewById(R.id.edit_pic_tools_bar);
        toolsBar.setVisibility(View.VISIBLE);

        smallToolsButton = (ImageView) findViewById(R.id.edit_pic_tools_small_btn);
        smallToolsButton.setOnClickListener(this);
        // The collapse button is shown only once a tool with an option panel is chosen.
        smallToolsButton.setVisibility(View.GONE);

        //导航图片
        tipsHand = (ImageView) findViewById(R.id.edit_pic_tips_hand);
        tipsText = (TextView) findViewById(R.id.edit_pic_tips_tv);
        tipsDescText = (TextView) findViewById(R.id.edit_pic_tips_tv_dec);
        // Must run after all views above are found, because loadIntentImage calls resetToolState
        // and may enter clip mode, and both touch them.
        loadIntentImage(getIntent());
        // Registered with the application here and removed again in onDestroy.
        EasyScreenShotApplication.getInstance().addActivity(this);
        cn.pelrito.youtui_template.ShareConfig.initialize(this);
    }

    /**
     * 加载图片--从sd卡中取值
     * @param intent
     *
     */
    private void loadIntentImage(Intent intent) {

        // onNewIntent calls setIntent before coming here, so getIntent() and the intent parameter
        // are the same object for both callers.
        Intent itent = getIntent();
        if (itent != null) {
            String cachePath = PrefsUtil
                    .getCachePath(getApplicationContext());
            String savePath = PrefsUtil
                    .getSavePath(getApplicationContext());
            // Both storage paths must be known; without them nothing can be saved, so the activity
            // closes.
            if (FileUtil.isEmpty(cachePath) || FileUtil.isEmpty(savePath)) {
                Toast.makeText(this, R.string.tips_no_sdcard, Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            picPath = intent.getStringExtra("intent_extra_edit_pic_path");

            // On a reload the previous picture in the field is recycled before the new decode
            // replaces it.
            if (FileUtil.fileExists(picPath)) {
                BitmapUtils.recycleBitmap(bitmap);
            }
            bitmap = BitmapUtils.decodeSampled(picPath, 3);

            doAction = intent.getIntExtra("extra.screenshot.do", 0);
            // With doAction 1 the picture is cut to the clip path held by the application and
            // written back over picPath before any display transform, so the file keeps the
            // clipped but unturned image.
            if (doAction == 1) {
                bitmap = BitmapUtils.clipToPath(bitmap,
                        EasyScreenShotApplication.getInstance().getClipPath());
                if (bitmap == null) {
                    Toast.makeText(this, R.string.memory_not_enougth, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                BitmapUtils.saveJpeg(bitmap, picPath);
            }
            // The screen-mode settings turn the shown image 180 degrees in level mode and flip it
            // vertically in speak mode; both can apply, in that order.
            if (EasyScreenShotApplication.getInstance().getScreenModeSettings().isLevelMode()) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, 180);
            }
            if (EasyScreenShotApplication.getInstance().getScreenModeSettings().isSpeakMode()) {
                bitmap = BitmapUtils.flipVertical(bitmap);

            }
            // A null from decoding or from a transform ends here with the memory toast and finish.
            if (bitmap == null) {
                Toast.makeText(this, R.string.memory_not_enougth, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // setBitmap reporting false also closes the editor with the memory toast.
            if (!editPicView.setBitmap(bitmap)
                    || editPicView == null || editPicView.getBitmap() == null) {
                Toast.makeText(this, R.string.memory_not_enougth, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            editPicView.setPicPath(picPath);
            // From here on the view calls back into this activity through the GraphicHandler
            // methods.
            editPicView.setGraphicHandler(this);
            fromScreenshot = intent.getBooleanExtra("intent_extra_edit_from_screenshot", false);
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // The output file is named at load time in the save folder; saveAndFinish, shareImage
            // and onNewIntent all write to this path.
            savedPicPath = new File(saveDir,
                    ScreenshotNamer.getInstance(this).nextFileName()).getAbsolutePath();
            File cacheDir = new File(PrefsUtil.getCachePath(EditPicActivity.this));

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            scaledPicPath = new File(cacheDir,
                    ScreenshotNamer.getInstance(this).nextFileName()).getAbsolutePath();

            // Restores whether option panels start collapsed.
            smallToolsShown = PrefsUtil.getBoolean(this, "is_show_small_btn", false);

            // Clears any tool and pending work, which matters when onNewIntent reloads over a
            // previous picture.
            resetToolState();
            // With doAction 1 the share panel opens on first focus instead of entering clip mode;
            // a fresh capture opens straight into clip mode with the clip event not logged.
            if (doAction == 1) {
                firstFocus = true;
            } else if (fromScreenshot) {
                editPicView.setTool(1);
                enterClipMode(true);
            }
        }

    }

    /**
     * 设置动画
     * @param showTool
     *
     */
    private void showToolAnimated(final View showTool) {
        // Slides a tool panel in with left_in; the view is made visible before the animation
        // starts so that it is drawn during it.
        Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
        showAnimation.setAnimationListener(new EmptyAnimationListener(this));
        showTool.setVisibility(View.VISIBLE);
        showTool.startAnimation(showAnimation);
    }

    /**
     * 选中Tab
     * @param selectedTabView
     *
     */
    private void selectToolTab(TextView selectedTabView) {
        // Clears all five tab highlights so only the passed tab stays selected.
        clipButton.setSelected(false);
        editButton.setSelected(false);
        penButton.setSelected(false);
        macicButton.setSelected(false);
        spinTab.setSelected(false);
        selectedTabView.setSelected(true);
    }

    /**
     * Description ： 设置画笔样式 <br/>
     * @param id
     */
    private void applyPenStyle(int id) {
        // Maps one of eight pen ids to a color and a style, 1 for the line ids and 2 for the rec
        // ids; edit_pen_yellow_rec, for example, gives Color.YELLOW with style 2. An unknown id
        // keeps red with style 1. All eight pen views must already be found, which the pen tab
        // does before it first calls here.
        int color = Color.RED;
        int style = 1;
        penRedLineView.setSelected(false);
        penRedRecView.setSelected(false);
        penBlackLineView.setSelected(false);
        penBlackRecView.setSelected(false);
        penYellowLineView.setSelected(false);
        penYellowRecView.setSelected(false);
        penBlueLineView.setSelected(false);
        penBlueRecView.setSelected(false);
        // While the panel is collapsed, the small button shows the chosen pen as its image over
        // the selector background.
        if (smallToolsShown) {
            smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
        }
        switch (id) {
            //画笔总共有8种，通过判断ID，执行相应的操作
            case R.id.edit_pen_black_line:
                penBlackLineView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton
                            .setImageResource(R.drawable.edit_pic_color_select_black_line);
                }
                color = Color.BLACK;
                style = 1;
                break;
            case R.id.edit_pen_red_line:
                penRedLineView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_red_line);
                }
                color = Color.RED;
                style = 1;
                break;
            case R.id.edit_pen_yellow_line:
                penYellowLineView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_yellow_line);
                }
                color = Color.YELLOW;
                style = 1;
                break;
            case R.id.edit_pen_blue_line:
                penBlueLineView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_blue_line);
                }
                color = Color.BLUE;
                style = 1;
                break;
            case R.id.edit_pen_black_rec:
                penBlackRecView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_black_rec);
                }
                color = Color.BLACK;
                style = 2;
                break;
            case R.id.edit_pen_red_rec:
                penRedRecView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_red_rec);
                }
                color = Color.RED;
                style = 2;
                break;
            case R.id.edit_pen_yellow_rec:
                penYellowRecView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_yellow_rec);
                }
                color = Color.YELLOW;
                style = 2;
                break;
            case R.id.edit_pen_blue_rec:
                penBlueRecView.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.edit_pic_color_select_blue_rec);
                }
                color = Color.BLUE;
                style = 2;
                break;
            default:
                break;

        }
        // Stored so that restorePenStyle picks the same pen the next time the tool opens.
        PrefsUtil.putInt(this, "prefs_pen_color", color);
        PrefsUtil.putInt(this, "prefs_pen_mode", style);
        editPicView.setPenStyle(color, style);
    }

    /**
     * 以动画隐藏工具面板
     * @param toolsView
     *
     */
    private void hideToolAnimated(final View toolsView) {
        // Collapsing any panel sets the collapsed flag; the panel view goes to
        // HideViewAnimationListener together with the left_out animation.
        smallToolsShown = true;
        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
        hideAnimation.setAnimationListener(new HideViewAnimationListener(this, toolsView));
        toolsView.startAnimation(hideAnimation);
    }

    /**
     * 保存图片并通知媒体库扫描
     * @param path
     *
     */
    private void scanMediaFile(String path) {
        // Writes the current edited image as JPEG to path, then broadcasts
        // ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so the media store indexes it.
        Bitmap bitmap = editPicView.getImageBitmap();
        BitmapUtils.saveJpeg(bitmap, path);
        Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        media.setData(contentUri);
        sendBroadcast(media);
    }

    /**
     * 进入或退出剪裁模式
     *
     */
    private void enterClipMode(boolean fromScreenShot) {

        // Works as a toggle: a second tap on clip while cropping commits the crop and returns to
        // no tool.
        if (currentMode == 1) {//如果当前为裁剪模式
            commitClip();//提交编辑
            resetToolState();//复位
        } else {
            // Another tool's pending work is merged before switching, so it is not dropped with
            // the tool change.
            if (currentMode != 0) {//如果当前不是初始模式
                commitClip();//提交编辑
            }
            editPicView.setTool(1);//为编辑图片view添加模式
            currentMode = 1;//当前模式修改为裁剪模式
            // Passing true also hides the collapse button, because crop has no option panel.
            hideToolViews(true);
            selectToolTab(clipButton);//tab选择
            tipsText.setVisibility(View.VISIBLE);//剪裁提示显示
            tipsDescText.setVisibility(View.VISIBLE);//提示
            tipsHand.setVisibility(View.VISIBLE);//提示
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.tips_hand_move);
            tipsHand.startAnimation(anim);
            // Only a tap by the user is logged; the automatic start after a capture passes true.
            if (!fromScreenShot) {
                //截屏时的进入，不需要统计
                StatService.onEvent(this, "8", "PicClip");
            }
        }
    }

    /**
     * 上一次颜色初始化   恢复文字颜色
     *
     */
    private void restoreWordColor() {
        // With no stored color the default is white, so the white button is selected.
        int color = PrefsUtil.getInt(this, "prefs_edit_word_color", Color.WHITE);
        // A stored color outside the five known ones selects nothing and leaves the view's text
        // color unchanged.
        switch (color) {
            case Color.BLUE:
                applyWordColor(R.id.edit_word_color_blue);
                break;
            case Color.YELLOW:
                applyWordColor(R.id.edit_word_color_yellow);
                break;
            case Color.RED:
                applyWordColor(R.id.edit_word_color_red);
                break;

            case Color.BLACK:
                applyWordColor(R.id.edit_word_color_black);
                break;

            case Color.WHITE:
                applyWordColor(R.id.edit_word_color_white);
                break;

            default:
                break;
        }

    }

    /**
     * Description ： 点击不同颜色显示不同的颜色 <br/>
     * @param id
     */
    private void applyWordColor(int id) {
        // Selects the button for id, updates the small button image when collapsed, and sets the
        // view's text color; an unknown id sends white to the view and preferences with no button
        // selected.
        int color = Color.WHITE;
        blackColorButton.setSelected(false);
        whiteColorButton.setSelected(false);
        redColorButton.setSelected(false);
        yellowColorButton.setSelected(false);
        blueColorButton.setSelected(false);
        if (smallToolsShown) {
            smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
        }
        switch (id) {
            case R.id.edit_word_color_black:
                blackColorButton.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.circle_black);
                }
                color = Color.BLACK;
                break;

            case R.id.edit_word_color_blue:
                blueColorButton.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.circle_blue);
                }
                color = Color.BLUE;
                break;

            case R.id.edit_word_color_red:
                redColorButton.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.circle_red);
                }
                color = Color.RED;
                break;

            case R.id.edit_word_color_white:
                whiteColorButton.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.circle_white);
                }
                color = Color.WHITE;
                break;

            case R.id.edit_word_color_yellow:
                yellowColorButton.setSelected(true);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.circle_yellow);
                }
                color = Color.YELLOW;
                break;
            default:
                break;
        }
        // Keeps the text tab highlighted, since this also runs from restoreWordColor while the tab
        // opens.
        selectToolTab(editButton);
        currentWordColorId = id;
        editPicView.setTextColor(color);
        PrefsUtil.putInt(this, "prefs_edit_word_color", color);
    }

    /**
     * 恢复上一次的马赛克大小
     *
     */
    private void restorePenSize() {
        // Stored sizes 1 to 4 map to the s, m, l and xl buttons; with nothing stored, 3 selects
        // the l button. Any other value selects nothing.
        int type = PrefsUtil.getInt(this, "prefs_macaic_pen_size", 3);
        switch (type) {
            case 1:
                applyPenSize(R.id.pen_size_s);
                break;

            case 2:
                applyPenSize(R.id.pen_size_m);
                break;
            case 3:
                applyPenSize(R.id.pen_size_l);
                break;
            case 4:
                applyPenSize(R.id.pen_size_xl);
                break;
            default:
                break;
        }

    }

    /**
     * 设置马赛克大小
     * @param id
     *
     */
    private void applyPenSize(int id) {
        // Unchosen size buttons get background alpha 1 of 255, nearly invisible, and the chosen
        // one 255; pen_size_m, for example, gives size 2 with full alpha on the medium button
        // only. The mosaic tab finds the four views before this runs.
        int size = 3;
        penSizeSmallView.getBackground().setAlpha(1);
        penSizeMediumView.getBackground().setAlpha(1);
        penSizeLargeView.getBackground().setAlpha(1);
        penSizeXlView.getBackground().setAlpha(1);
        currentPenSizeId = id;
        if (smallToolsShown) {
            smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
        }
        switch (id) {
            case R.id.pen_size_s:
                size = 1;
                penSizeSmallView.getBackground().setAlpha(255);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.ic_pen_size_s);
                }
                break;
            case R.id.pen_size_m:
                size = 2;
                penSizeMediumView.getBackground().setAlpha(255);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.ic_pen_size_m);
                }
                break;
            case R.id.pen_size_l:
                size = 3;
                penSizeLargeView.getBackground().setAlpha(255);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.ic_pen_size_l);
                }
                break;
            case R.id.pen_size_xl:
                size = 4;
                penSizeXlView.getBackground().setAlpha(255);
                if (smallToolsShown) {
                    smallToolsButton.setImageResource(R.drawable.ic_pen_size_xl);
                }
                break;
            default:
                break;
        }
        // An unknown id still stores and applies size 3.
        PrefsUtil.putInt(this, "prefs_macaic_pen_size", size);
        editPicView.setMosaicSize(size);
    }

    /**
     * 隐藏所有的色彩面板
     * @param smallBtn 
     *
     */
    private void hideToolViews(boolean smallBtn) {
        // Each panel field is null until its tool has been opened once, hence the checks; smallBtn
        // false keeps the collapse button for tools that use it.
        if (wordToolsView != null) {
            wordToolsView.setVisibility(View.GONE);
        }
        if (sizeToolsView != null) {
            sizeToolsView.setVisibility(View.GONE);
        }
        if (smallToolsButton != null && smallBtn) {
            smallToolsButton.setVisibility(View.GONE);
        }
        if (wordColorTools != null) {
            wordColorTools.setVisibility(View.GONE);
        }
        if (spinLayout != null) {
            spinLayout.setVisibility(View.GONE);
        }
        if (penSettingTools != null) {
            penSettingTools.setVisibility(View.GONE);
        }
    }

    /**
     * 恢复上一次的画笔样式
     *
     */
    private void restorePenStyle() {
        // With nothing stored this gives the red line pen. Any mode other than 1 selects the rec
        // variant, and a color outside the four pen colors applies nothing.
        int pencolor = PrefsUtil.getInt(this, "prefs_pen_color", Color.RED);
        int mode = PrefsUtil.getInt(this, "prefs_pen_mode", 1);
        switch (pencolor) {
            case Color.BLUE:
                if (mode == 1) {
                    applyPenStyle(penBlueLineView.getId());
                } else {
                    applyPenStyle(penBlueRecView.getId());
                }
                break;
            case Color.YELLOW:
                if (mode == 1) {
                    applyPenStyle(penYellowLineView.getId());
                } else {
                    applyPenStyle(penYellowRecView.getId());
                }
                break;
            case Color.RED:
                if (mode == 1) {
                    applyPenStyle(penRedLineView.getId());
                } else {
                    applyPenStyle(penRedRecView.getId());
                }
                break;

            case Color.BLACK:
                if (mode == 1) {
                    applyPenStyle(penBlackLineView.getId());
                } else {
                    applyPenStyle(penBlackRecView.getId());
                }
                break;
            default:
                break;
        }

    }

    /**
     * 将待提交的编辑合成到图片中
     *
     */
    final void commitClip() {
        // Does nothing when no work is pending, so callers may run it on every tool switch. After
        // a failed merge the memory toast is shown and finish is requested, and the steps below
        // still run in this call.
        if (clipPending) {
            clipPending = false;
            if (!editPicView.setProcessedBitmap(editPicView.renderBitmap(true))) {
                Toast.makeText(this, R.string.memory_not_enougth, Toast.LENGTH_LONG).show();
                finish();
            }
            // Detaches the tool's graphic after merging, so the next tool starts on the merged
            // image.
            editPicView.resetGraphic();
            refreshUndoRedo();
        }
    }

    /**
     * 获取是否 可以撤消和重做
     *
     */
    private void refreshUndoRedo() {
        // hasChanges is true exactly when the view has at least one undoable step; confirmExit and
        // saveAndFinish read it to decide whether there is anything to write.
        if (editPicView.getUndoCount() != 0) {
            hasChanges = true;
            undoButton.setEnabled(true);
        } else {
            hasChanges = false;
            undoButton.setEnabled(false);
        }
        // Redo is enabled exactly while the view holds redo steps.
        if (editPicView.getRedoCount() != 0) {
            redoButton.setEnabled(true);
        } else {
            redoButton.setEnabled(false);
        }
    }

    /**
     * 有修改时弹出确认对话框，否则直接退出
     *
     */
    private void confirmExit() {
        // With no undoable step the editor closes at once; otherwise a dialog asks first.
        hideClipTips();
        if (!hasChanges) {
            finish();
            return;
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            WindowManager wm = dialogWindow
                    .getWindowManager();
            Display d = wm.getDefaultDisplay();
            // The dialog is 85 percent of the display width; a display 1080 pixels wide gives 918.
            params.width = (int) (d.getWidth() * 0.85F);
            dialogWindow.setAttributes(params);
            // Two-button layout; both listeners are built with this activity.
            dialog.setButtonMode(2);
            dialog.setPositiveButton(R.string.edit_dialog_cancel, new FinishOnClickListener(this));
            dialog.setNegativeButton(R.string.edit_dialog_ok, new EditPicDialogListener(this));
            dialog.setTitle(getString(R.string.edit_dialog_title));
            dialog.setMessage(getString(R.string.edit_dialog_msg));
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * 复位工具栏状态
     *
     */
    private void resetToolState() {
        // Mode 0 means no tool; clip, text, pen, mosaic and rotate use 1 to 5, the same values
        // passed to editPicView.setTool.
        currentMode = 0;

        // Restores the full action bar: undo, redo, the back label and share.
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        actionBarBackText.setText(R.string.edit_pic_title_back);
        actionBarShare.setVisibility(View.VISIBLE);

        if (clipButton != null) {
            clipButton.setSelected(false);
        }
        if (editButton != null) {
            editButton.setSelected(false);
        }
        if (penButton != null) {
            penButton.setSelected(false);
        }
        if (macicButton != null) {
            macicButton.setSelected(false);
        }
        if (spinTab != null) {
            spinTab.setSelected(false);
        }
        toolsBar.setVisibility(View.VISIBLE);
        // No tool is active: the last one (crop too) is detached, as commitClip does, and no work
        // of it is left pending for the next tool to merge.
        editPicView.resetGraphic();
        clipPending = false;

        // True also hides the collapse button, as no tool has a panel now.
        hideToolViews(true);
    }

    /**
     * 保存图片并退出
     *
     */
    final void saveAndFinish() {
        // The save event is logged before anything else, even when nothing gets written.
        StatService.onEvent(getApplicationContext(), "6", "PicSave");
        // An unedited picture that was not just captured is not written again and the editor stays
        // open, though the toast still names the target path. Otherwise the image goes to
        // savedPicPath and the activity finishes.
        if (!fromScreenshot && !hasChanges) {
            Toast.makeText(EditPicActivity.this,
                    String.format(getString(R.string.edit_save_no_need), savedPicPath),
                    Toast.LENGTH_LONG).show();
        } else {
            scanMediaFile(savedPicPath);
            Toast.makeText(EditPicActivity.this,
                    String.format(getString(R.string.edit_save_success), savedPicPath),
                    Toast.LENGTH_LONG).show();

            finish();
        }
    }

    /**
     * 保存并分享图片
     *
     */
    private void shareImage() {
        // Pending work is merged and the tool cleared first, so the written file matches what is
        // on screen.
        StatService.onEvent(getApplicationContext(), "7", "PicShar");
        commitClip();
        resetToolState();

        // The file is written before sharing, so every share also saves to savedPicPath.
        scanMediaFile(savedPicPath);
        final String share = getString(R.string.share_captrue_picture_string);
        final String filePath = savedPicPath;
        if (FileUtil.fileExists(filePath)) {
            // Without the custom panel, the system chooser is used with the file URI as
            // EXTRA_STREAM.
            if (!FileUtil.canShowSharePanel(this)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                startActivity(Intent.createChooser(shareIntent, share));
            } else {
                // The custom panel gets one callback object for all five listed platforms.
                shareHelper = new cn.pelrito.youtui_template.ShareConfig(this, 4);
                EditPicShareCallback listener = new EditPicShareCallback(this);
                shareHelper.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_WECHAT, listener);
                shareHelper.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_WECHATMOMENTS,
                        listener);
                shareHelper.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_SINAWEIBO,
                        listener);
                shareHelper.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_QQ, listener);
                shareHelper.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_QZONE, listener);
                cn.pelrito.ytcore.content.ContentData shareData = new cn.pelrito.ytcore.content.ContentData();
                shareData.enabled = false;
                shareData.setDescription(getString(R.string.share_description));
                shareData.setShareText(getString(R.string.share_title));
                shareData.setLoadFailMessage(getString(R.string.share_text));
                shareData.setUrl(getString(R.string.share_target_url));
                String thumbPath = null;
                if (!FileUtil.fileExists(filePath)) {
                    //没有SDcard
                    Toast.makeText(this, R.string.tips_no_sdcard, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Decodes a thumbnail with 120 by 120 as the target into the bitmap field and
                    // writes it to the path from buildScaledPath. The panel content is that
                    // thumbnail path and the title is the full image path.
                    bitmap = BitmapUtils.decodeScaled(
                            filePath, 120, 120);
                    if (bitmap != null) {
                        BitmapUtils.saveJpeg(bitmap,
                                buildScaledPath());
                    }
                    thumbPath = buildScaledPath();
                }

                shareData.setContent(thumbPath);
                shareData.setTitle(filePath);
                shareData.setCount(1);
                shareHelper.setShareData(shareData);
                shareHelper.show();
                // A gray backdrop is shown behind the share panel.
                findViewById(R.id.edit_pic_bg_gray)
                        .setVisibility(View.VISIBLE);
            }
        }
        // The written file now holds the changes, so a back press closes without asking until
        // refreshUndoRedo next runs.
        hasChanges = false;
    }

    /**
     * The suffix is appended to the cache path string itself, not inside it as a folder: a cache
     * path of /a/cache gives /a/cache.cacheScale. Returns null when no cache path is set.
     */
    private String buildScaledPath() {
        String cachePath = PrefsUtil
                .getCachePath(getApplicationContext());
        if (FileUtil.isEmpty(cachePath)) {
            return null;
        }
        return cachePath + ".cacheScale";
    }

    /**
     * Back goes through the same confirmation as the back area.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Single handler for every clickable view. The tab cases merge the old tool's pending work
     * before setTool, and the option cases collapse their panel after a choice.
     */
    @Override
    public void onClick(View v) {
        //隐藏剪裁提示
        hideClipTips();
        switch (v.getId()) {
            case R.id.back_area:
                confirmExit();
                break;
            case R.id.edit_pic_tools_small_btn:
                // Toggles the panel of the current mode: mode 4 uses the size panel, mode 3 the
                // pen panel and any other mode the text color panel. Collapsing restores the saved
                // choice so the small button shows its icon; expanding swaps in the close icon.
                smallToolsShown = !smallToolsShown;
                PrefsUtil.putBoolean(this, "is_show_small_btn", smallToolsShown);
                if (smallToolsShown) {
                    if (currentMode == 4) {
                        hideToolAnimated(sizeToolsView);
                        restorePenSize();
                    } else if (currentMode == 3) {
                        hideToolAnimated(penSettingTools);
                        restorePenStyle();
                    } else {
                        hideToolAnimated(wordColorTools);
                        restoreWordColor();
                    }
                } else {
                    if (currentMode == 4) {
                        showToolAnimated(sizeToolsView);
                    } else if (currentMode == 3) {
                        showToolAnimated(penSettingTools);
                    } else {
                        showToolAnimated(wordColorTools);
                    }
                    smallToolsButton.setImageResource(android.R.color.transparent);
                    smallToolsButton.setBackgroundResource(R.drawable.close_btn);
                }
                break;
            case R.id.edit_pic_undo_btn:
                // Undo and redo change the view's history, so the button states and hasChanges are
                // refreshed after each.
                editPicView.undo();
                refreshUndoRedo();
                break;
            case R.id.edit_pic_redo_btn:
                editPicView.redo();
                refreshUndoRedo();
                break;

            case R.id.action_bar_share: // 分享，并显示分享平台
                shareImage();
                break;
            case R.id.edit_ok:
                // An active tool's pending work is merged before saving so that it ends up in the
                // file.
                if (currentMode == 0) {
                    saveAndFinish();
                } else {
                    commitClip();
                    saveAndFinish();
                }
                break;
            case R.id.edit_pen_red_line:
            case R.id.edit_pen_black_line:
            case R.id.edit_pen_yellow_line:
            case R.id.edit_pen_blue_line:
            case R.id.edit_pen_red_rec:
            case R.id.edit_pen_black_rec:
            case R.id.edit_pen_yellow_rec:
            case R.id.edit_pen_blue_rec:
                // Choosing a pen collapses the panel and remembers the collapsed state for next
                // time.
                PrefsUtil.putBoolean(this, "is_show_small_btn", true);
                hideToolAnimated(penSettingTools);
                applyPenStyle(v.getId());
                break;
            case R.id.pen_size_s:
            case R.id.pen_size_m:
            case R.id.pen_size_l:
            case R.id.pen_size_xl:
                PrefsUtil.putBoolean(this, "is_show_small_btn", true);
                hideToolAnimated(sizeToolsView);
                applyPenSize(v.getId());
                break;

            case R.id.edit_pic_btn_clip:  // 编辑界面之：剪裁
                enterClipMode(false);
                break;
            case R.id.edit_pic_btn_edit:  // 编辑界面之：编辑（文字）
                // A first tap switches to text. A repeat tap toggles the color panel through the
                // small button, but only while the text input panel is not showing.
                if (currentMode != 2) {
                    if (currentMode != 0) {
                        commitClip();
                    }
                    editPicView.setTool(2);
                    currentMode = 2;

                    hideToolViews(false);
                    // Found here rather than in onCreate; hideToolViews skips it while it is still
                    // null.
                    wordColorTools = findViewById(R.id.edit_pic_tools_word_color);
                    smallToolsButton.setVisibility(View.VISIBLE);
                    if (smallToolsShown) {
                        smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
                    } else {
                        smallToolsButton.setBackgroundResource(R.drawable.close_btn);
                        smallToolsButton.setImageResource(android.R.color.transparent);
                        showToolAnimated(wordColorTools);
                    }
                    //不同的颜色不同的处理
                    blackColorButton = (Button) findViewById(R.id.edit_word_color_black);
                    whiteColorButton = (Button) findViewById(R.id.edit_word_color_white);
                    redColorButton = (Button) findViewById(R.id.edit_word_color_red);
                    yellowColorButton = (Button) findViewById(R.id.edit_word_color_yellow);
                    blueColorButton = (Button) findViewById(R.id.edit_word_color_blue);

                    blackColorButton.setOnClickListener(this);
                    whiteColorButton.setOnClickListener(this);
                    redColorButton.setOnClickListener(this);
                    yellowColorButton.setOnClickListener(this);
                    blueColorButton.setOnClickListener(this);
                    //上一次颜色配置
                    restoreWordColor();
                    StatService.onEvent(this, "9", "PicWord");
                } else {
                    if (wordToolsView == null || wordToolsView.getVisibility() != View.VISIBLE) {
                        smallToolsButton.performClick();
                    }
                }

                break;
            case R.id.edit_pic_btn_pen://画笔
                // Same pattern as text: a first tap selects the pen, a repeat tap toggles its
                // panel.
                if (currentMode != 3) {
                    if (currentMode != 0) {
                        commitClip();
                    }
                    editPicView.setTool(3);
                    currentMode = 3;
                    hideToolViews(false);
                    penSettingTools = findViewById(R.id.edit_pic_tools_pen_setting);
                    smallToolsButton.setVisibility(View.VISIBLE);
                    if (smallToolsShown) {
                        smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
                    } else {
                        smallToolsButton.setBackgroundResource(R.drawable.close_btn);
                        smallToolsButton.setImageResource(android.R.color.transparent);
                        showToolAnimated(penSettingTools);
                    }

                    // The eight pen views are looked up inside the panel, and restorePenStyle
                    // below needs them all set.
                    penRedLineView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_red_line);
                    penRedLineView.setOnClickListener(this);
                    penRedRecView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_red_rec);
                    penRedRecView.setOnClickListener(this);
                    penBlackLineView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_black_line);
                    penBlackLineView.setOnClickListener(this);
                    penBlackRecView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_black_rec);
                    penBlackRecView.setOnClickListener(this);
                    penYellowLineView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_yellow_line);
                    penYellowLineView.setOnClickListener(this);
                    penYellowRecView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_yellow_rec);
                    penYellowRecView.setOnClickListener(this);
                    penBlueLineView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_blue_line);
                    penBlueLineView.setOnClickListener(this);
                    penBlueRecView = (ImageView) penSettingTools
                            .findViewById(R.id.edit_pen_blue_rec);
                    penBlueRecView.setOnClickListener(this);
                    selectToolTab(penButton);
                    restorePenStyle();
                    StatService.onEvent(this, "10", "PicMark");
                } else {
                    smallToolsButton.performClick();
                }
                break;
            case R.id.edit_pic_btn_macic://马赛克
                // Mosaic follows the same pattern with the size panel.
                if (currentMode != 4) {
                    if (currentMode != 0) {
                        commitClip();
                    }
                    editPicView.setTool(4);
                    currentMode = 4;
                    hideToolViews(false);
                    sizeToolsView = findViewById(R.id.edit_pic_tools_size);
                    smallToolsButton.setVisibility(View.VISIBLE);
                    if (smallToolsShown) {
                        smallToolsButton.setBackgroundResource(R.drawable.edit_pic_color_select_icon);
                    } else {

                        smallToolsButton.setBackgroundResource(R.drawable.close_btn);
                        smallToolsButton.setImageResource(android.R.color.transparent);
                        showToolAnimated(sizeToolsView);
                    }
                    penSizeSmallView = (ImageView) findViewById(R.id.pen_size_s);
                    penSizeMediumView = (ImageView) findViewById(R.id.pen_size_m);
                    penSizeLargeView = (ImageView) findViewById(R.id.pen_size_l);
                    penSizeXlView = (ImageView) findViewById(R.id.pen_size_xl);
                    penSizeSmallView.setOnClickListener(this);
                    penSizeMediumView.setOnClickListener(this);
                    penSizeLargeView.setOnClickListener(this);
                    penSizeXlView.setOnClickListener(this);
                    selectToolTab(macicButton);
                    restorePenSize();
                    StatService.onEvent(this, "11", "PicMacaic");
                } else {
                    smallToolsButton.performClick();
                }
                break;
            case R.id.action_bar_spin://旋转
                // Rotate has no repeat guard: each tap commits, sets tool 5 and shows or hides the
                // spin panel.
                if (currentMode != 0) {
                    commitClip();
                }
                editPicView.setTool(5);
                currentMode = 5;
                // Read before hideToolViews, which hides spinLayout and would make every tap look
                // like a first one.
                Boolean wasShown = false;
                spinLayout = findViewById(R.id.spin);

                if (spinLayout.getVisibility() == View.VISIBLE) {
                    wasShown = true;
                }
                hideToolViews(true);
                if (wasShown) {
                    spinLayout.setVisibility(View.GONE);
                } else {
                    spinLayout.setVisibility(View.VISIBLE);
                }

                selectToolTab(spinTab);
                spinLeftView = (TextView) findViewById(R.id.spin_left);
                spinRightView = (TextView) findViewById(R.id.spin_right);
                // New listeners are attached on each tap, replacing the earlier ones.
                spinLeftView.setOnClickListener(new RotateLeftClickListener(this));
                spinRightView.setOnClickListener(new RotateRightClickListener(this));
                StatService.onEvent(this, "20", "Spin");
                break;

            case R.id.edit_word_ok://确定
                String wordText = wordEditView.getText().toString();
                // Empty input is ignored and the panel stays open; text the view rejects leaves
                // the keyboard up after the too-many toast.
                if (!FileUtil.isEmpty(wordText)) {
                    if (!editPicView.setTextContent(wordText)) {
                        Toast.makeText(this, R.string.edit_text_too_many, Toast.LENGTH_LONG).show();
                        return;
                    }
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (m != null) {
                        m.hideSoftInputFromWindow(wordEditView.getWindowToken(), 0);
                    }
                    wordEditView.requestFocus();
                    if (wordToolsView != null) {
                        wordToolsView.setVisibility(View.GONE);
                    }
                    if (wordColorTools != null) {
                        wordColorTools.setVisibility(View.VISIBLE);
                    }
                    // The placed text stays pending until the next commit.
                    clipPending = true;
                }
                break;

            case R.id.edit_word_color_black:
            case R.id.edit_word_color_white:
            case R.id.edit_word_color_red:
            case R.id.edit_word_color_yellow:
            case R.id.edit_word_color_blue:
                // Same collapse-after-choice as pens and sizes.
                PrefsUtil.putBoolean(this, "is_show_small_btn", true);
                hideToolAnimated(wordColorTools);
                applyWordColor(v.getId());
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The share panel for doAction 1 waits for window focus so it opens over a shown window;
        // firstFocus limits it to once.
        if (hasFocus) {
            if (firstFocus && doAction == 1) {
                firstFocus = false;
                if (FileUtil.canShowSharePanel(this)) {
                    shareImage();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * No extra state is stored here; after re-creation onCreate rebuilds from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application, recycles the bitmap field, sets
        // ScreenShotService.shotLocked, releases the view and starts cache clearing on a new
        // thread.
        EasyScreenShotApplication.getInstance().removeActivity(this);
        BitmapUtils.recycleBitmap(bitmap);
        ScreenShotService.shotLocked = true;
        if (editPicView != null) {
            editPicView.release();
        }
        new Thread(new ClearCacheRunnable(this)).start();
        cn.pelrito.youtui_template.ShareConfig.release(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new picture reuses this activity instead of starting another.
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtil.debug("EditPicActivity", "on new Intent");
        // The old picture is first written to its own savedPicPath if it came from a capture or
        // was edited; loadIntentImage then names a new path for the new one.
        if (fromScreenshot || hasChanges) {
            scanMediaFile(savedPicPath);
        }
        loadIntentImage(intent);
        // The new picture starts a fresh history.
        refreshUndoRedo();
    }

}
