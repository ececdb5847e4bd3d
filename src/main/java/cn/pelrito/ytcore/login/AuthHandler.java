/*
 * Runs on the activity's main thread and turns provider replies into an AuthUserInfo, then ends
 * the login. Message 0 carries the raw Weibo user JSON string, 1 a failed Weibo fetch, 3 the QQ
 * user JSON object, and 6 a Tencent Weibo user object. A parse failure reports onFailure and
 * finishes the activity. A successful parse starts a finish thread, which after a pause sends 101.
 * Message 101 shows a toast, calls onSuccess when a callback is set, hides progress and finishes.
 */
package cn.pelrito.ytcore.login;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelrito.point.LogUtil;
import cn.pelrito.ytcore.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthHandler extends Handler {
	final AuthActivity activity;
	/**
	 * One instance per handler, filled in by whichever provider message arrives.
	 */
	AuthUserInfo userInfo = new AuthUserInfo();

	AuthHandler(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
			case 0: {
				//新浪微博用户信息接口访问 -->提示，准备授权结束
				String uResult = (String) msg.obj;
				JSONObject sinaUserInfo;
				try {
					sinaUserInfo = new JSONObject(uResult);
					userInfo.setUserId(sinaUserInfo.getString("id"));
					userInfo.setScreenName(sinaUserInfo.getString("screen_name"));
					userInfo.setProfileImageUrl(sinaUserInfo.getString("profile_image_url"));
					// A missing gender key throws and takes the failure path; only "m" maps to the
					// male label, and every other value gets the female label.
					if(sinaUserInfo.getString("gender").equals("m"))
						userInfo.setGender("男");
					else
						userInfo.setGender("女");
					userInfo.setName(sinaUserInfo.getString("name"));
					// This dialog stays up until message 101 dismisses it.
					UiUtils.showProgress(this.activity, "加载中...", true);
					new SinaAuthFinishThread(this).start();
				} catch (JSONException e1) {
					LogUtil.log("sinaUesrInfo JSONException", String.valueOf(uResult));
					if(AuthActivity.callback != null) {
						AuthActivity.callback.onFailure(this.activity);
					}
					e1.printStackTrace();
					this.activity.finish();
				}
				break;
			}

			case 1: {
				//新浪微博用户信息接口访问失败
				if(AuthActivity.callback != null) {
					AuthActivity.callback.onFailure(this.activity);
				}
				this.activity.finish();
				break;
			}

			case 3: {
				//qq 用户信息获取， 提示，准备授权结束
				JSONObject qqUserInfo;
				qqUserInfo = (JSONObject) msg.obj;
				userInfo.setAccessToken(this.activity.tencentApi.getQQToken().getAccessToken());
				try {
					userInfo.setNickname(qqUserInfo.getString("nickname"));
					userInfo.setQqFigureUrl(qqUserInfo.getString("figureurl_qq_1"));
					userInfo.setQqGender(qqUserInfo.getString("gender"));
					// No dialog is opened here; the one QqAuthListener showed stays up until 101.
					new QqAuthFinishThread(this).start();
				} catch (JSONException e1) {
					LogUtil.log("sinaUesrInfo JSONException", qqUserInfo.toString());
					if(AuthActivity.callback != null) {
						AuthActivity.callback.onFailure(this.activity);
					}
					e1.printStackTrace();
					this.activity.finish();
				}
				break;
			}
			
			case 6: {
				//接受授权结果，并提示授权完成
				JSONObject txwbUser = (JSONObject)msg.obj;
				try {
					// 处理用户登录接口访问返回
					userInfo.setHeadUrl(txwbUser.getString("head"));
					userInfo.setQqNickname(txwbUser.getString("nick"));
					userInfo.setAccessToken(this.activity.qqAccessToken);//token
					userInfo.setOpenId(this.activity.qqOpenId);
					// The raw value is stored first, then replaced: "1" becomes the male label and
					// anything else the female label.
					userInfo.setSex(txwbUser.getString("sex"));
					if(txwbUser.getString("sex").equals("1"))	{ 
						userInfo.setSex("男");
					}else {
						userInfo.setSex("女");
					}
					UiUtils.showProgress(this.activity, "加载中...", true);
					new TencentWbAuthFinishThread(this).start();
				} catch (JSONException e) {
					if(AuthActivity.callback != null) {
						AuthActivity.callback.onFailure(this.activity);
					}
					e.printStackTrace();
					this.activity.finish();
				}
				break;
			}
			
			case 101: {
				//授权结束
				if(userInfo != null && AuthActivity.callback != null) {
					Toast.makeText(this.activity, "授权成功", Toast.LENGTH_SHORT).show();
					AuthActivity.callback.onSuccess(this.activity);
				}
				else {
					Toast.makeText(this.activity, "授权取消", Toast.LENGTH_SHORT).show();
				}
				UiUtils.dismissProgress();
				// Finishing leads to onDestroy, which also clears the static callback.
				this.activity.finish();
				break;
			}
		}
	}
}
