/*
 * Runnable that copies a view's current height into the height field of a LoginView each time it
 * runs.
 */
package cn.pelrito.youtui_template;

import android.view.View;

/**
 * 获取loginView高度
 */
final class LoginHeightUpdater implements Runnable {
    final LoginView loginView;
    private final View view;

    LoginHeightUpdater(LoginView loginView, View view) {
        this.loginView = loginView;
        this.view = view;
    }

    @Override
    public final void run() {
        // getHeight returns 0 until the view has been laid out, so the value is only useful when
        // run after layout.
        this.loginView.height = this.view.getHeight();
    }
}
