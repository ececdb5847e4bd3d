/*
 * Lets the user pick screenshot orientation and color mode against a preview of the last capture,
 * then saves the choice. loadPreview decodes the cached capture or the launcher icon and replays
 * the saved 180-degree turn and vertical flip; the photo-mode buttons apply the same transforms
 * and toggle the matching flag, so preview and settings stay in step. The color-mode buttons
 * re-decode a raw pixel dump with loadCachedBitmap using the chosen channel layout.
 * ScreenModeSettings is put in mode 2 in onCreate and mode 1 in onDestroy; confirming saves it and
 * hands it to the application, while back finishes without saving.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.ScreenModeSettings;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SettingScreenshotActivity extends Activity implements
        View.OnClickListener {

    private TextView titleView;
    private View backArea;
    private View confirmButton;
    private ImageView previewView;
    private View colorModeArea;
    private View photoMode1;
    private View photoMode2;
    private View colorMode1;
    private View colorMode2;
    private View colorMode3;
    private View colorMode4;
    private Bitmap previewBitmap;

    ScreenshotHandler previewHandler = new ScreenshotHandler(this);

    private ScreenModeSettings settings;

    /**
     * 接收底层返回事件
     */
    private final BroadcastReceiver receiver = new ScreenshotReceiver(this);
    /**
     * Set true when the cache file exists at load time; later reloads never clear it.
     */
    private boolean hasCache;

    /**
     * Appends ".cache" to the saved screenshot path, e.g. shot.png gives shot.png.cache; returns
     * null when no path is saved.
     */
    private static String getCachePath(Context context) {
        String filePath = PrefsUtil.getScreenshotPath(context
                .getApplicationContext());
        if (FileUtil.isEmpty(filePath)) {
            return null;
        }
        return new StringBuilder(filePath).append(".cache").toString();
    }

    /**
     * Appends "_fb" to the cache path, e.g. shot.png.cache_fb; a null cache path is returned as
     * null.
     */
    private static String getFallbackCachePath(Context context) {
        String path = getCachePath(context);
        if (path != null) {
            return new StringBuilder(path).append("_fb").toString();
        }
        return path;
    }

    /**
     * Either fills previewBitmap, trying the cached capture first and the launcher icon second, or
     * finishes the activity.
     */
    final void loadPreview() {
        // 读取预览位图数据
        String cachePath = getCachePath(this);
        // A reload starts from the file again, never from the preview already turned or flipped.
        previewBitmap = null;
        // The last capture's file is checked and decoded.
        if (FileUtil.exists(cachePath)) {
            hasCache = true;
            // decodeSampled is given 3; a null result falls through to the launcher icon.
            previewBitmap = BitmapUtils.decodeSampled(cachePath, 3);
        }
        if (previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_launcher);
        }

        // 无法读取到位图数据
        if (null == previewBitmap) {
            // Neither source decoded, so there is nothing to preview and the screen closes.
            Toast.makeText(this, R.string.memory_not_enougth, Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            // The saved flags are replayed on the freshly decoded bitmap: level mode turns it 180
            // degrees, speak mode flips it vertically.
            if (settings.isLevelMode()) {
                previewBitmap = BitmapUtils.rotateBitmap(previewBitmap, 180);
            }
            if (settings.isSpeakMode()) {
                previewBitmap = BitmapUtils.flipVertical(previewBitmap);
            }

            // 将位图显示到预览窗口中
            previewView.setImageBitmap(previewBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the back area's click, which finishes without saving.
        backArea.performClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.screenshot_setting_photo_mode_1:
            // Turning 180 degrees twice restores the image, so each tap turns the preview and
            // inverts the flag, keeping the two matched.
            previewBitmap = BitmapUtils.rotateBitmap(previewBitmap, 180);
            previewView.setImageBitmap(previewBitmap);
            settings.setLevelMode(!settings.isLevelMode());
            break;

        case R.id.screenshot_setting_photo_mode_2:
            // A vertical flip is also its own inverse, so preview and speak flag stay in step on
            // each tap.
            previewBitmap = BitmapUtils.flipVertical(previewBitmap);
            previewView.setImageBitmap(previewBitmap);
            settings.setSpeakMode(!settings.isSpeakMode());
            break;

        case R.id.screenshot_setting_color_mode_1:
            // Each color mode button re-decodes the raw dump; see loadCachedBitmap for how the
            // mode picks channels.
            setColorMode(1);
            break;

        case R.id.screenshot_setting_color_mode_2:
            setColorMode(2);
            break;

        case R.id.screenshot_setting_color_mode_3:
            setColorMode(3);
            break;

        case R.id.screenshot_setting_color_mode_4:
            setColorMode(4);
            break;

        case R.id.setting_btn_id:
            // Persists the settings and gives the same object to the application before closing.
            settings.saveSettings(this.getApplicationContext());
            EasyScreenShotApplication.getInstance().setScreenModeSettings(
                    settings);
            Toast.makeText(this, R.string.screenshot_setting_ok,
                    Toast.LENGTH_LONG).show();
            finish();
            break;

        case R.id.back_area:
            // Leaves without calling saveSettings, so changes made here are not stored.
            finish();
            break;
            
        default:
            // Do nothing
        }
    }

    /**
     * 设置颜色模式,加载位图
     * 
     * @param mode
     *            颜色模式
     */
    private void setColorMode(int mode) {
        LogUtil.d("SettingScreenshotActivity", "Set Color to Mode : " + mode);
        // The mode is stored first because loadCachedBitmap reads it from settings to pick the
        // channel layout.
        settings.setColorMode(mode);
        // 加载位图
        Bitmap bitmap = loadCachedBitmap(this.getApplicationContext());

        // Only a newly decoded bitmap replaces the preview; the old one is recycled after that.
        if (null != bitmap) {
            // 将位图显示到窗体中
            previewView.setImageBitmap(bitmap);
            // 回收位图对象
            BitmapUtils.recycleBitmap(previewBitmap);
            previewBitmap = bitmap;
        }

    }

    /**
     * Reads the _fb dump as raw pixels sized to the screen and returns an ARGB_8888 bitmap, or
     * null when the path is empty, the file is missing, or it holds too few bytes.
     */
    private Bitmap loadCachedBitmap(Context context) {
        FileInputStream inputStream = null;
        try {
            String filePath = getFallbackCachePath(context);
            if (FileUtil.isEmpty(filePath)) {
                return null;
            }
            inputStream = new FileInputStream(new File(filePath));

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            // The pixel count comes from the current display, e.g. 480x800 gives 384000 pixels.
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            LogUtil.i("SettingScreenshotActivity", "screenWidth:" + screenWidth
                    + ",screenHeight:" + screenHeight);

            int pixelFormat = display.getPixelFormat();
            LogUtil.i("SettingScreenshotActivity", "pixel format :" + pixelFormat);

            PixelFormat formatInfo = new PixelFormat();
            PixelFormat.getPixelFormatInfo(pixelFormat, formatInfo);
            int bytesPerPixel = formatInfo.bytesPerPixel;

            // RGB_565 reads 2 bytes per pixel, e.g. 480x800 reads 768000 bytes; any other format
            // reads 4.
            if (pixelFormat == PixelFormat.RGB_565) {
                byte[] piexl = new byte[screenWidth * screenHeight * 2];
                DataInputStream dataIS = new DataInputStream(inputStream);
                int coun = 0;
                // readFully throws EOFException, an IOException, if the file is shorter, which is
                // caught below and yields null.
                dataIS.readFully(piexl);

                LogUtil.i("SettingScreenshotActivity", "piexl :" + piexl.length
                        + ",screenHeight * screenWidth * 4:" + screenHeight
                        * screenWidth * 4);
                int[] pixels = new int[screenHeight * screenWidth];
                for (int k = 0; k < pixels.length; k++) {
                    int red = 0;
                    int green = 0;
                    int blue = 0;
                    int alpha = 0;
                    pixels[k] = alpha;

                    switch (settings.getColorMode()) {
                    case 1:
                        // Each pixel is the byte pair at coun and coun+1. In mode 1, bytes
                        // 0x1F,0xF8 give blue 0xF8, green 0xE0 and red 0xF8, so the pixel becomes
                        // 0xFFF8E0F8.
                        blue = (piexl[coun] & 0x1F) << 3;
                        green = ((piexl[coun + 1] & 0xE0) | ((piexl[coun] & 0xE0) >> 3));
                        red = (piexl[coun + 1] & 0xF8);
                        break;
                    case 2:
                        // Mode 2 takes green from the low two bits of the second byte and the top
                        // three bits of the first, shifted left by 2, and red from bits 2 to 6 of
                        // the second byte shifted left by 3.
                        blue = (piexl[coun] & 0x1F) << 3;
                        green = ((piexl[coun + 1] & 0x3) | (piexl[coun] & 0xE0)) << 2;
                        red = ((piexl[coun + 1] & 0x7C) << 3);
                        break;
                    case 3:
                        // Mode 3 matches mode 1 except that red is shifted right by 2, e.g. 0xF8
                        // becomes 0x3E.
                        blue = (piexl[coun] & 0x1F) << 3;
                        green = ((piexl[coun + 1] & 0xE0) | ((piexl[coun] & 0xE0) >> 3));
                        red = (piexl[coun + 1] & 0xF8) >> 2;
                        break;
                    default:
                    }

                    // The top byte is forced to 0xFF, so every pixel is opaque.
                    pixels[k] = alpha | blue | green << 8 | red << 16 | 0xFF000000;
                    coun += 2;
                }

                return Bitmap.createBitmap(pixels, screenWidth, screenHeight,
                        Bitmap.Config.ARGB_8888);
            } else {
                // Four bytes per pixel in blue, green, red, alpha order, e.g. 0x10,0x20,0x30,0xFF
                // gives 0xFF302010.
                byte[] piexl = new byte[screenWidth * screenHeight * 4];
                DataInputStream dataIS = new DataInputStream(inputStream);
                dataIS.readFully(piexl);
                int red = 0;
                int green = 0;
                int blue = 0;
                int alpha = 0;

                int[] pixels = new int[screenWidth * screenHeight];
                for (int k = 0; k < pixels.length; k++) {
                    blue = (piexl[k * 4] & 0xFF);
                    green = (piexl[k * 4 + 1] & 0xFF);
                    red = (piexl[k * 4 + 2] & 0xFF);
                    alpha = (piexl[k * 4 + 3] & 0xFF);
                    // Each channel sits in its own byte, so adding them gives the same result as
                    // OR-ing them.
                    pixels[k] = blue + (green << 8) + (red << 16)
                            + (alpha << 24);
                }
                return Bitmap.createBitmap(pixels, screenWidth, screenHeight,
                        Bitmap.Config.ARGB_8888);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream after the bitmap is built or an exception is caught; it is still
            // null if the path was empty.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 绑定布局文件
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must come before setContentView; the actionbar layout is then set
        // as the custom title.
        this.setContentView(R.layout.setting_screenshot_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);
        
        titleView = (TextView) findViewById(R.id.left_title_text);
        titleView.setText(R.string.setting_screenshot_title);
        backArea = findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        backArea.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.setting_btn_id);
        confirmButton.setOnClickListener(this);
        ((Button) confirmButton).setText(getString(R.string.edit_pic_sure));
        confirmButton.setVisibility(View.VISIBLE);
        // 按钮初始化设置,设置控件点击回调
        previewView = (ImageView) findViewById(R.id.screenshot_setting_imageview);

        photoMode1 = findViewById(R.id.screenshot_setting_photo_mode_1);
        photoMode1.setOnClickListener(this);

        photoMode2 = findViewById(R.id.screenshot_setting_photo_mode_2);
        photoMode2.setOnClickListener(this);

        colorModeArea = findViewById(R.id.screenshot_setting_color_mode_area);

        colorMode1 = findViewById(R.id.screenshot_setting_color_mode_1);
        colorMode2 = findViewById(R.id.screenshot_setting_color_mode_2);
        colorMode3 = findViewById(R.id.screenshot_setting_color_mode_3);
        colorMode4 = findViewById(R.id.screenshot_setting_color_mode_4);

        colorMode1.setOnClickListener(this);
        colorMode2.setOnClickListener(this);
        colorMode3.setOnClickListener(this);
        colorMode4.setOnClickListener(this);

        // 设置数据更新接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.screenshot.setting");
        // Listens for the action.screenshot.setting broadcast; unregistered in onDestroy.
        registerReceiver(receiver, filter);

        // 读取当前设置
        settings = new ScreenModeSettings(this.getApplicationContext());
        // Settings read from preferences are switched to mode 2 while this screen is open;
        // onDestroy sets mode 1.
        settings.setMode(2);

        EasyScreenShotApplication.getInstance().addActivity(this);
        // loadPreview needs settings and previewView, so it runs after both are set.
        loadPreview();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        settings.setMode(1);
        EasyScreenShotApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
