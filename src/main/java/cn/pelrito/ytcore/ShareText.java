/*
 * Mutable holder for one text string; it stays null until setText.
 */
package cn.pelrito.ytcore;

/*
 * 保存一段文本
 */
public final class ShareText {
	private String text;
	
	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
