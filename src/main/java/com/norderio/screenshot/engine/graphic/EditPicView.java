/*
 * An ImageView that holds the picture being edited and hands drawing, touches, tool choice, export
 * and undo/redo to the manager from EditManager.getInstance(). Each view registers itself with
 * that manager when it is built. The view keeps its own picture: setProcessedBitmap stores a copy
 * and frees the old bitmap, while setBitmap keeps the caller's bitmap as it is. The setters for
 * pen, text and mosaic cast the manager's current tool, so the matching tool must be active when
 * they are called.
 */
package com.norderio.screenshot.engine.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norderio.screenshot.image.BitmapUtils;

public class EditPicView extends ImageView {

    private EditManager manager;

    private Bitmap bitmap = null;

    private GraphicHandler graphicHandler;

    private EditState editState;

    public EditPicView(Context context) {
        super(context);
        init();
    }

    public EditPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so every view registers with the manager and gets its own
     * EditState.
     */
    private void init() {
        manager = EditManager.getInstance();
        manager.attachView(this);
        editState = new EditState(this);
    }

    public final Bitmap renderBitmap(boolean hasEdited) {
        return this.manager.exportEdited(hasEdited);
    }

    final EditState getEditState() {
        return this.editState;
    }

    public final GraphicHandler getGraphicHandler() {
        return this.graphicHandler;
    }

    public final void setTool(int toolId) {
        this.manager.setTool(toolId);
        // The redraw makes the newly chosen tool's draw run at once.
        invalidate();
    }

    /**
     * The cast requires the current tool to be a ScribbleGraphic and throws ClassCastException
     * otherwise; the text and mosaic setters below follow the same rule with their own types.
     */
    public final void setPenStyle(int color, int mode) {
        ((ScribbleGraphic) this.manager.getCurrentTool()).setColorAndMode(color,mode);
    }

    public final void setGraphicHandler(GraphicHandler handler) {
        this.graphicHandler = handler;
    }

    public final void setPicPath(String path) {
        this.manager.setOriginalPath(path);
    }

    /**
     * Returns false and keeps the current bitmap when src is null or the copy fails. The old
     * bitmap is recycled only after the copy has been handed to the ImageView.
     */
    public final boolean setProcessedBitmap(Bitmap src) {
        if (src == null) {
            return false;
        }
        Bitmap result = BitmapUtils.copyBitmap(src, 3);
        if (result == null) {
            return false;
        }
        Bitmap old = this.bitmap;
        this.bitmap = result;
        setImageBitmap(this.bitmap);
        BitmapUtils.recycleBitmap(old);
        return true;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setTextColor(int color) {
        ((TextEditTool) this.manager.getCurrentTool()).setTextColor(color);
    }

    /**
     * Unlike setProcessedBitmap, this keeps the caller's object itself and leaves the previous
     * bitmap unrecycled.
     */
    public final boolean setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        this.bitmap = bitmap;
        setImageBitmap(this.bitmap);
        return true;
    }

    public final boolean setTextContent(String content) {
        return ((TextEditTool) this.manager.getCurrentTool()).setText(content);
    }

    public final void resetGraphic() {
        this.manager.detachTool();
        invalidate();
    }

    public final void setMosaicSize(int size) {
        ((MosaicTool) this.manager.getCurrentTool()).setBrushLevel(size);
    }

    /**
     * Returns the same field as getBitmap.
     */
    public final Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * The bitmap is recycled and cleared only while it is still live; the manager is released in
     * every case.
     */
    public final void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        this.manager.release();
    }

    public final int getUndoCount() {
        return this.manager.getUndoCount();
    }

    public final int getRedoCount() {
        return this.manager.getRedoCount();
    }

    /**
     * Returns the undo count after the step. When there is nothing to undo, or the result is null,
     * the picture is left unchanged; refreshTool runs only after the bitmap has been replaced.
     */
    public final int undo() {
        Bitmap result = null;
        if (this.manager.getUndoCount() != 0) {
            result = this.manager.undo();
        }
        if (result != null) {
            setProcessedBitmap(result);
            this.manager.refreshTool();
        }
        return this.manager.getUndoCount();
    }

    /**
     * Mirrors undo: returns the redo count after the step, and a null result leaves the picture as
     * it was.
     */
    public final int redo() {
        Bitmap result = null;
        if (this.manager.getRedoCount() != 0) {
            result = this.manager.redo();
        }
        if (result != null) {
            setProcessedBitmap(result);
            this.manager.refreshTool();
        }
        return this.manager.getRedoCount();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // ImageView draws the picture first, so the manager's tool overlay lands on top of it.
        super.onDraw(canvas);
        this.manager.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the view consumes the touch is decided entirely by the manager's return value.
        return manager.onTouchEvent(event);
    }
}
