/*
 * Holds the settings for one share: title, content, link, custom extra, screen texts with built-in
 * defaults, a success flag and a count. Each setter stores its argument as given, with no null or
 * range check, so a null replaces a default. The enabled flag is a public field read and written
 * directly; ShareHandler reports a share as successful only when enabled is false.
 */
package cn.pelrito.ytcore.content;

/**
 * 分享内容
 */
public final class ContentData {

	// 分享标题
	private String title;
	// 分享内容
	private String content;
	// 自定义参数
	private String extra;
	// 分享链接
	private String url;
	// 是否启用分享内容
	public boolean enabled = false;
	// 加载分享内容失败后显示的文字
	private String loadFailMessage = "\u52a0\u8f7d\u5206\u4eab\u5185\u5bb9\u5931\u8d25,\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\u60c5\u51b5...";
	// 二次编辑框显示的提示文字
	private String description = "\u63cf\u8ff0";
	// 分享按钮须显示的文字
	private String shareText = "\u5206\u4eab";
	// 是否成功
	private boolean success = false;
	// 分享累计次数
	private int count = 0;

	/**
	 * The count changes only through this setter; nothing in this class adds to it.
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Plain flag; the class never sets it itself, so it stays false until a caller does.
	 */
	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final boolean isSuccess() {
		return success;
	}

	public final String getUrl() {
		return url;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * 设置加载分享内容失败后显示的提示语
	 * 
	 * @param loadFailMessage
	 *            该字段默认值为 加载分享内容失败
	 */
	public final void setLoadFailMessage(String loadFailMessage) {
		// ShareClickListener stores the user's edited text here before submitting.
		this.loadFailMessage = loadFailMessage;
	}

	public final String getLoadFailMessage() {
		return loadFailMessage;
	}

	/**
	 * 设置分享标题
	 * 
	 * @param title
	 *            分享的标题
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * 设置分享内容
	 * 
	 * @param content
	 *            分享内容
	 */
	public final void setContent(String content) {
		this.content = content;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * 设置分享按钮的text
	 * 
	 * @param shareText
	 *            如果不设置，默认显示"分享"
	 */
	public final void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public final String getShareText() {
		return shareText;
	}

	/**
	 * 设置自定义参数
	 * 
	 * @param extra
	 */
	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getExtra() {
		return extra;
	}

	/**
	 * 获取分享累计次数
	 * 
	 * @return
	 */
	public final int getCount() {
		return this.count;
	}

}
