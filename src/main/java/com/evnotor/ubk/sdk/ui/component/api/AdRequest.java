/*
 * Carries the parameters of one ad request: the activity, the placement type, a tag and a banner
 * position. The constants give the type and position values. It can cross process or storage
 * boundaries two ways. Parcelable writes type, adTag and bannerType in that order, and the Parcel
 * constructor reads them back in the same order. Serializable skips the transient activity. Either
 * way a restored request has a null context until setContext is called.
 */
package com.evnotor.ubk.sdk.ui.component.api;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 对外请求对象
 */
public class AdRequest implements Parcelable , Serializable {

	// 滚动条广告位
	public static final int AD_TYPE_BANNER = 1;
	// 全屏插屏广告位
	public static final int AD_TYPE_INJECTION_FULL = 5;
	// 半屏插屏广告位
	public static final int AD_TYPE_INJECTION_HALF = 2;
	// 通知栏广告位
	public static final int AD_TYPE_NOTIFICATION = 3;
	// 应用推荐墙广告位
	public static final int AD_TYPE_RECOMMEND_WALL = 4;

	// 滚动条底端
	public static final int AD_BANNER_BOTTOM = 0;
	// 滚动条顶端
	public static final int AD_BANNER_TOP = 1;
	// 滚动条中央
	public static final int AD_BANNER_CENTER = 2;

	/**
	 * Raw Creator type; createFromParcel delegates to the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public AdRequest createFromParcel(Parcel in) {
			return new AdRequest(in);
		}

		@Override
		public AdRequest[] newArray(int size) {
			return new AdRequest[size];
		}

	};

	/**
	 * Changing this makes previously serialized requests fail to deserialize.
	 */
	private static final long serialVersionUID = 6111261288200956842L;

	/**
	 * activity上下文
	 */
	private transient Activity context;

	/**
	 * 广告类型
	 */
	private int type;

	/**
	 * 广告位标签
	 */
	private String adTag;

	// 滚动条类型，顶部，中部，底部
	private int bannerType;

	/**
	 * 
	 * @param context
	 *            上下文，必须为activity
	 * @param type
	 *            广告类型，
	 */
	public AdRequest(Activity context, int type) {
		this.context = context;
		this.type = type;
		// The tag defaults to an empty string rather than null here, while the three-argument
		// constructor stores whatever it is given, including null.
		adTag = "";
	}

	public AdRequest(Activity context, int type, String adTag) {
		this.context = context;
		this.type = type;
		this.adTag = adTag;

	}

	/**
	 * The read order must match writeToParcel exactly; adding a field means changing both.
	 * bannerType stays 0 (AD_BANNER_BOTTOM) unless set.
	 */
	AdRequest(Parcel in) {
		type = in.readInt();
		adTag = in.readString();
		bannerType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAdTag() {
		return adTag;
	}

	public int getBannerType() {
		return bannerType;
	}

	public Activity getContext() {
		return context;
	}

	public int getType() {
		return type;
	}

	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeString(adTag);
		out.writeInt(bannerType);
	}

}
