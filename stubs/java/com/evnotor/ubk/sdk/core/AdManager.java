/*
 * Stand-in for the ad SDK's ad manager: the ad service is not rebuilt, so a request is only logged.
 */
package com.evnotor.ubk.sdk.core;

import com.evnotor.ubk.sdk.ui.component.api.AdRequest;
import com.evnotor.ubk.sdk.util.Logger;

public class AdManager {
	public void showAd(AdRequest request) {
		Logger.debug("AdManager", "showAd type " + request.getType() + " tag " + request.getAdTag());
	}
}
