/*
 * Copies text to the system clipboard and shows a success or failure toast.
 * UiUtils.copyToClipboard posts it to a Handler, so it runs on that handler's thread.
 */
package cn.pelrito.ytcore.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

final class ClipboardTask implements Runnable {
    private final Context context;
    private final String text;

    ClipboardTask(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @SuppressWarnings("deprecation")
	public final void run() {
        // API 11 and later use the content ClipboardManager with a plain-text ClipData labelled
        // "link"; older releases fall back to setText on the text ClipboardManager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("link", text);
            cm.setPrimaryClip(clipData);
            // Success is judged by whether the clipboard holds a clip right after setting it, not
            // by comparing its content.
            if(cm.hasPrimaryClip()) {
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "复制失败，请手动复制", Toast.LENGTH_SHORT).show();
            }
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
            if(cm.hasText()) {
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "复制失败，请手动复制", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
