/*
 * Stand-in for the ad SDK's configuration: the two flags UBKAd reads and sets.
 */
package com.evnotor.ubk.sdk.config;

public class SdkConfig {
	/** 0 while the SDK is not initialized */
	public static int sdkStatus = 0;
	public static boolean debugMode = false;
}
