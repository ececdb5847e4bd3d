/*
 * Stand-in for Baidu Mobile Stats' StatActivity: a plain Activity the editor extends.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
