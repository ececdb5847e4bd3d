/*
 * Sets up a round-capped stroke paint and, on the first draw after init, copies the view's bitmap
 * into an offscreen buffer and works out where the image sits on screen and how many bitmap pixels
 * one view pixel covers. Touch events are consumed without changing anything, and draw paints
 * currentPath only when it is non-null. getResult returns the view's bitmap as it stands rather
 * than the buffer, and release frees the buffer.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.norderio.screenshot.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/** 路径绘制  */
public final class PathGraphic extends AbstractGraphicMethod {
    /** 画笔颜色 */
    public static int color = Color.parseColor("#fe0000");

    /** 画笔粗细 */
    public static int strokeWidth = 5;

    /**
     * Static, so every instance shares these lists; each init call replaces them with new empty
     * lists.
     */
    private static List strokes;
    private static List undoStrokes;
    private static List extraStrokes;

    /** Stroke paint */
    private Paint strokePaint;

    /** Bitmap paint */
    private Paint bitmapPaint;

    /** Current path */
    private Path currentPath;

    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;

    private Matrix imageMatrix = null;
    private RectF imageRect = null;
    private RectF displayRect = null;

    /**
     * Set by init and cleared by the first draw that builds the buffer; draw rebuilds the buffer
     * only while this is true.
     */
    private boolean needsInit = true;

    private float scaleX, scaleY;

    /** 初始化  */
    @Override
    public final void init() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        strokes = new ArrayList();
        extraStrokes = new ArrayList();
        undoStrokes = new ArrayList();
        needsInit = true;
    }

    /** 绘制图形  */
    @Override
    public final void draw(Canvas canvas) {
        // The first draw after init() copies the source into the buffer.
        if (needsInit) {
            displayRect = new RectF();

            bufferBitmap = BitmapUtils.createBitmap(editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight(), 3);
            bufferCanvas = new Canvas(bufferBitmap);
            bufferCanvas.drawBitmap(editorView.getBitmap(), 0, 0, bitmapPaint);

            if (bufferBitmap != null && bufferCanvas != null) {
                imageMatrix = editorView.getImageMatrix();
                imageRect = new RectF(0, 0, editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight());
                // Maps the bitmap bounds through the view's image matrix to get the on-screen
                // rectangle the image occupies.
                imageMatrix.mapRect(displayRect, imageRect);
                
                int paddingBottom = editorView.getPaddingBottom();
                // Shifts the rectangle by the bottom padding on both axes; with padding 10, (0, 0,
                // 540, 960) becomes (10, 10, 550, 970).
                displayRect.set(displayRect.left + paddingBottom, displayRect.top + paddingBottom,
                                displayRect.right + paddingBottom, displayRect.bottom + paddingBottom);

                // Bitmap pixels per screen pixel on each axis; a 1080-wide bitmap shown 540 wide
                // gives scaleX 2.0.
                scaleX = editorView.getBitmap().getWidth() / (displayRect.right - displayRect.left);
                scaleY = editorView.getBitmap().getHeight() / (displayRect.bottom - displayRect.top);

                bitmapPaint = new Paint(Paint.DITHER_FLAG);
                bitmapPaint.setAntiAlias(true);

                needsInit = false;
            } else {
                needsInit = true;
            }
        }

        if (currentPath != null) {
            canvas.drawPath(currentPath, strokePaint);
            // Each frame that shows a live path tells the edit state that editing is in progress.
            editorView.getEditState().notifyEditing();
        }
    }

    /** 处理触摸事件  */
    @Override
    public final boolean onTouch(MotionEvent event) {
        // Consumes every touch event without recording any points.
        return true;
    }

    /** 获取结果：旋转时的工具，结果就是视图当前（已旋转）的图片 */
    @Override
    public final Bitmap getResult() {
        return editorView.getBitmap();
    }

    /** 释放资源 */
    @Override
    public final void release() {
        // Recycling twice is avoided by the null and isRecycled checks.
        if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
            bufferBitmap.recycle();
            bufferBitmap = null;
            // Requests a collection once the large buffer has been recycled.
            System.gc();
        }
    }
}
