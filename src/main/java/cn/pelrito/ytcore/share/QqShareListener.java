/*
 * Receives the outcome of a QQ SDK share started by QqShare and turns it into the caller's
 * callback, reading all state from the host QqShare. A completed share is reported through
 * ShareCallback.reportShare with a code chosen by host.platform, then passed on as a ShareText
 * holding the JSON response. Cancel and error only call callback.onError(). Every path ends by
 * finishing host.activity.
 */
package cn.pelrito.ytcore.share;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.content.ShareConstants;

import org.json.JSONObject;

final class QqShareListener implements com.tencent.tauth.IUiListener {
	
	final QqShare host;
	
	QqShareListener(QqShare host) {
		this.host = host;
	}
	
	public final void onCancel() {
        if (host.callback != null) {
            host.callback.onError();
        }
        host.activity.finish();
    }

    public final void onComplete(Object response) {

        // Only "QQ" (code 5) and "Qzone" (code 2) are reported and forwarded; any other platform
        // value skips both and just finishes the activity.
        if("QQ".equals(host.platform)){
        	/*执行分享统计*/
            ShareCallback.reportShare(host.activity, ShareConstants.appId, 5, host.shareUrl, !host.contentData.enabled, host.shareExtra);
        	if (host.callback != null) {
        		ShareText shareText = new ShareText();
        		shareText.setText(((JSONObject) response).toString());
        		host.callback.onResult(shareText);
        	}
        }else if("Qzone".equals(host.platform)){
        	/*执行分享统计*/
            ShareCallback.reportShare(host.activity, ShareConstants.appId, 2, host.shareUrl, !host.contentData.enabled, host.shareExtra);
        	if (host.callback != null) {
        		ShareText shareText = new ShareText();
        		shareText.setText(((JSONObject) response).toString());
        		host.callback.onResult(shareText);
        	}
        }
        host.activity.finish();
    }

    public final void onError(com.tencent.tauth.UiError uiError) {
        if (host.callback != null) {
            ShareText shareText = new ShareText();
            shareText.setText(uiError.errorMessage);
            host.callback.onError();
        }
        host.activity.finish();
    }
}
