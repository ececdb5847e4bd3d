package cn.pelrito.point;

/**
 * 积分变化监听
 */
public abstract class PointListener {
	/** 需要刷新分享框 */
	public abstract void onRefresh();

	/** 积分变化 */
	public abstract void onPointChanged(int point);
}
