/*
 * Exposes the ytcore WeChat entry activity in this package, inheriting everything unchanged.
 */
package cn.pelrito.youtui.wxapi;

public class WXEntryActivity extends cn.pelrito.ytcore.wxapi.WXEntryActivity {

}
