/*
 * Base class for an editing tool that draws over an EditPicView and reacts to its touches. attach
 * stores the view before it runs init, so a subclass can read the view inside init.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.norderio.screenshot.util.LogUtil;

public abstract class AbstractGraphicMethod {
    protected EditPicView editorView;

    public abstract Bitmap getResult();

    public abstract void init();

    /**
     * Unless a subclass overrides it, this only logs and returns false to report that nothing was
     * redone; undo below behaves the same way.
     */
    public boolean redo() {
        LogUtil.log("AbstractGraphicMethod", "reDo");
        return false;
    }

    public abstract void release();

    public boolean undo() {
        LogUtil.log("AbstractGraphicMethod", "unDo");
        return false;
    }

    public abstract void draw(Canvas canvas);

    public final void attach(EditPicView editPicView) {
        this.editorView = editPicView;
        this.init();
    }

    public abstract boolean onTouch(MotionEvent event);
}
