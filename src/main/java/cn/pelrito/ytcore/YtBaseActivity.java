package cn.pelrito.ytcore;

import android.app.Activity;

/**
 * SDK 内页面（授权页）的基类
 */
public class YtBaseActivity extends Activity {
}
