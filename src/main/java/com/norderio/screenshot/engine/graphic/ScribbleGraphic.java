/*
 * Lets the user draw freehand strokes or rectangles over the view's bitmap, keeping an offscreen
 * copy of the bitmap into which finished shapes are painted at bitmap resolution. init builds the
 * paints and stroke lists and arms needsInit; the first draw then creates the buffer, the
 * on-screen image rectangle and the screen-to-bitmap scale that onTouch and mapX/mapY rely on, so
 * onTouch ignores input until that draw has run. In draw mode each gesture is tracked as two
 * paths, one in view coordinates for live preview and one in bitmap coordinates that is burned
 * into the buffer on lift. In rectangle mode a single selection rectangle, held in a DrawState,
 * can be created, resized by a corner or edge, or moved, and it reaches the buffer when a new
 * rectangle is started or when getResult is called.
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

/** 画笔/矩形框功能  */
public final class ScribbleGraphic extends AbstractGraphicMethod {
    /** 画笔颜色 */
    public static int color = Color.parseColor("#fe0000");

    /** 画笔粗细 */
    public static int strokeWidth = 4;

    /**
     * Static, so shared by every instance; init replaces all three with new empty lists. Finished
     * strokes go to strokes in view coordinates and to bitmapStrokes in bitmap coordinates.
     */
    private static List strokes;
    private static List bitmapStrokes;
    private static List pathBuffer;

    /** Stroke paint */
    private Paint strokePaint;

    /** Bitmap paint */
    private Paint bitmapPaint;

    /** Last touch point */
    private float lastX;
    private float lastY;

    /** Current path */
    private Path currentPath;
    /**
     * The same gesture as currentPath, but with every point passed through mapX/mapY so it can be
     * painted straight onto the buffer.
     */
    private Path bitmapPath;

    /** Current mode: 1=draw, 2=rectangle */
    private int mode = 1;

    /** Selection state */
    private DrawState selection;
    private boolean selectionActive = false;

    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;

    private Matrix imageMatrix = null;
    private RectF imageRect = null;
    private RectF displayRect = null;

    /**
     * Only init sets this; draw clears it once the buffer exists, so after release the buffer is
     * rebuilt only if init runs again.
     */
    private boolean needsInit = true;

    private float scaleX, scaleY;

    public ScribbleGraphic() {
        // The selection object lives as long as the instance; init and release change its paint
        // and fields but never replace it.
        selection = new DrawState();
    }

    /** Initialize */
    @Override
    public final void init() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        selection.selectionPaint = new Paint();
        selection.selectionPaint.setAntiAlias(true);
        selection.selectionPaint.setStyle(Paint.Style.STROKE);
        selection.selectionPaint.setStrokeJoin(Paint.Join.ROUND);
        selection.selectionPaint.setStrokeCap(Paint.Cap.ROUND);
        selection.selectionPaint.setColor(color);

        strokes = new ArrayList();
        bitmapStrokes = new ArrayList();
        pathBuffer = new ArrayList();
        needsInit = true;
    }

    /**
     * Set color and mode
     */
    public final void setColorAndMode(int newColor, int newMode) {
        // Needs init to have run, since strokePaint and the selection paint are dereferenced
        // below. Leaving rectangle mode, or changing colour in rectangle mode, while a rectangle
        // exists marks the edit modified and resets the selection, so the next rectangle starts
        // fresh.
        if (mode == 2 && newMode == 1 && selection.rect != null) {
            finishSelection();
        }

        if (mode == 2 && color != newColor && selection.rect != null) {
            finishSelection();
        }

        color = newColor;
        mode = newMode;

        // Width comes from the static strokeWidth at view scale; the selection paint keeps the
        // scaled width set in draw.
        strokePaint.setColor(newColor);
        strokePaint.setStrokeWidth(strokeWidth);
        selection.selectionPaint.setColor(newColor);
    }

    /** Draw graphics  */
    @Override
    public final void draw(Canvas canvas) {
        if (needsInit) {
            displayRect = new RectF();

            bufferBitmap = BitmapUtils.createBitmap(editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight(), 3);
            bufferCanvas = new Canvas(bufferBitmap);
            bufferCanvas.drawBitmap(editorView.getBitmap(), 0, 0, bitmapPaint);

            if (bufferBitmap != null && bufferCanvas != null) {
                imageMatrix = editorView.getImageMatrix();
                imageRect = new RectF(0, 0, editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight());
                // Maps the bitmap bounds through the view's image matrix to find where the image
                // is drawn on screen.
                imageMatrix.mapRect(displayRect, imageRect);
                
                int paddingBottom = editorView.getPaddingBottom();
                // Both axes are shifted by the bottom padding; touch clamping and mapX/mapY then
                // use this shifted rectangle.
                displayRect.set(displayRect.left + paddingBottom, displayRect.top + paddingBottom,
                                displayRect.right + paddingBottom, displayRect.bottom + paddingBottom);

                // Screen-to-bitmap factors used by mapX/mapY; a 1080 by 1920 bitmap shown at 540
                // by 960 gives 2.0 on both axes.
                scaleX = editorView.getBitmap().getWidth() / (displayRect.right - displayRect.left);
                scaleY = editorView.getBitmap().getHeight() / (displayRect.bottom - displayRect.top);

                bitmapPaint = new Paint(Paint.DITHER_FLAG);
                bitmapPaint.setAntiAlias(true);
                // The selection paint strokes the buffer, so its width is scaled to bitmap pixels;
                // width 4 at scaleX 2.0 gives 8.
                selection.selectionPaint.setStrokeWidth(strokeWidth * scaleX);

                needsInit = false;
            } else {
                needsInit = true;
            }
        }

        switch (mode) {
            case 1: // Draw mode
                // Only the gesture in progress is painted here, in view coordinates; finished
                // strokes are already in the buffer.
                if (currentPath != null) {
                    canvas.drawPath(currentPath, strokePaint);
                    editorView.getEditState().notifyEditing();
                }
                break;

            case 2: // Rectangle mode
                if (selection.rect != null) {
                    // The live selection is drawn with the freehand stroke paint at view scale,
                    // not with the scaled selection paint.
                    canvas.drawRect(selection.rect, strokePaint);
                    editorView.getEditState().notifyEditing();
                }
                // While a new rectangle is dragged out, the previous one stays visible from its
                // pending copy until it is burned into the buffer on lift.
                if (selection.pendingRect != null) {
                    canvas.drawRect(selection.pendingRect, strokePaint);
                }
                break;
        }
    }

    /** Handle touch events */
    @Override
    public final boolean onTouch(MotionEvent event) {
        float x = 0;
        float y = 0;

        switch (mode) {
            case 1: {
                x = event.getX();
                y = event.getY();

                // displayRect is set by the first draw; until then there is no mapping, so the
                // event is not consumed.
                if (displayRect == null) {
                    return false;
                }

                // Clamps the touch to the image's on-screen bounds so paths never leave the
                // picture; x = 5 with left 10 becomes 10.
                if (x <= displayRect.left) {
                    x = displayRect.left;
                } else if (x >= displayRect.right) {
                    x = displayRect.right;
                }

                if (y <= displayRect.top) {
                    y = displayRect.top;
                } else if (y >= displayRect.bottom) {
                    y = displayRect.bottom;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A fresh paint per gesture picks up the current static colour and width.
                        strokePaint = new Paint();
                        strokePaint.setAntiAlias(true);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeJoin(Paint.Join.ROUND);
                        strokePaint.setStrokeCap(Paint.Cap.ROUND);
                        strokePaint.setStrokeWidth(strokeWidth);
                        strokePaint.setColor(color);

                        pathBuffer.clear();

                        currentPath = new Path();
                        bitmapPath = new Path();
                        currentPath.moveTo(x, y);
                        bitmapPath.moveTo(mapX(x), mapY(y));
                        lastX = x;
                        lastY = y;
                        editorView.invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(x - lastX);
                        float dy = Math.abs(lastY - y);
                        // Points closer than 4 px on both axes are skipped to limit jitter, but
                        // the view is still invalidated.
                        if (dx >= 4.0F || dy >= 4.0F) {
                            // Smooths the line: the previous point becomes the control point and
                            // the curve ends at the midpoint; moving from (100, 100) to (110, 100)
                            // ends the segment at (105, 100).
                            currentPath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                            bitmapPath.quadTo(mapX(lastX), mapY(lastY), mapX((lastX + x) / 2.0F), mapY((lastY + y) / 2.0F));
                            lastX = x;
                            lastY = y;
                        }
                        editorView.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Ends the path at the last accepted point, not the lift position, so a
                        // final move under 4 px is dropped.
                        currentPath.lineTo(lastX, lastY);
                        bitmapPath.lineTo(mapX(lastX), mapY(lastY));

                        PenStroke pathStroke = new PenStroke();
                        pathStroke.path = currentPath;
                        // Each record gets its own paint copy so later colour or width changes do
                        // not alter stored strokes.
                        pathStroke.paint = new Paint(strokePaint);
                        strokes.add(pathStroke);

                        PenStroke bitmapStroke = new PenStroke();
                        bitmapStroke.path = bitmapPath;
                        bitmapStroke.paint = new Paint(strokePaint);
                        // Width is scaled to bitmap pixels so the burned stroke looks as thick as
                        // the preview.
                        bitmapStroke.paint.setStrokeWidth(strokeWidth * scaleX);
                        bitmapStrokes.add(bitmapStroke);

                        // Burns the finished stroke into the buffer at bitmap resolution.
                        if (bufferCanvas != null) {
                            bufferCanvas.drawPath(bitmapPath, bitmapStroke.paint);
                        }

                        // Clearing the paths ends the live preview in draw.
                        currentPath = null;
                        bitmapPath = null;
                        editorView.getEditState().setModified(true);
                        break;
                }
                return true;
            }

            case 2: {
                x = event.getX();
                y = event.getY();

                if (displayRect == null) {
                    return false;
                }

                if (x <= displayRect.left) {
                    x = displayRect.left;
                } else if (x >= displayRect.right) {
                    x = displayRect.right;
                }

                if (y <= displayRect.top) {
                    y = displayRect.top;
                } else if (y >= displayRect.bottom) {
                    y = displayRect.bottom;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // By default the touch point becomes the fixed corner and a new rectangle
                        // is dragged out from it in mode 0.
                        selection.startX = x;
                        selection.startY = y;
                        selection.mode = 0;
                        selection.dragging = true;

                        if (selection.rect != null) {
                            // Corners are tested first with a 20 px tolerance per axis, so a touch
                            // near a corner resizes from it and the opposite corner becomes the
                            // fixed start point; modes 1 to 4 are top-left, bottom-left, top-right
                            // and bottom-right.
                            if (isNearPoint(selection.rect.left, selection.rect.top, x, y)) {
                                selection.startX = selection.rect.right;
                                selection.startY = selection.rect.bottom;
                                selection.mode = 1;
                            } else if (isNearPoint(selection.rect.left, selection.rect.bottom, x, y)) {
                                selection.startX = selection.rect.right;
                                selection.startY = selection.rect.top;
                                selection.mode = 2;
                            } else if (isNearPoint(selection.rect.right, selection.rect.top, x, y)) {
                                selection.startX = selection.rect.left;
                                selection.startY = selection.rect.bottom;
                                selection.mode = 3;
                            } else if (isNearPoint(selection.rect.right, selection.rect.bottom, x, y)) {
                                selection.startX = selection.rect.left;
                                selection.startY = selection.rect.top;
                                selection.mode = 4;
                            } else if (x > selection.rect.left && x < selection.rect.right && y > selection.rect.top && y < selection.rect.bottom) {
                                selection.mode = 9;
                            } else if (isNearEdge(y, selection.rect.top) && x > selection.rect.left && x < selection.rect.right) {
                                selection.startX = selection.rect.right;
                                selection.startY = selection.rect.bottom;
                                selection.mode = 6;
                            } else if (isNearEdge(x, selection.rect.left) && y > selection.rect.top && y < selection.rect.bottom) {
                                selection.startX = selection.rect.right;
                                selection.startY = selection.rect.bottom;
                                selection.mode = 5;
                            } else if (isNearEdge(x, selection.rect.right) && y > selection.rect.top && y < selection.rect.bottom) {
                                selection.startX = selection.rect.left;
                                selection.startY = selection.rect.bottom;
                                selection.mode = 7;
                            } else if (isNearEdge(y, selection.rect.bottom) && x > selection.rect.left && x < selection.rect.right) {
                                selection.startX = selection.rect.right;
                                selection.startY = selection.rect.top;
                                selection.mode = 8;
                            } else {
                                // A touch away from the rectangle keeps a copy of it for display
                                // and for burning on lift, while mode 0 reuses selection.rect for
                                // the new drag.
                                selection.pendingRect = new RectF(selection.rect);
                                selection.creatingRect = true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (selection.dragging) {
                            switch (selection.mode) {
                                case 0:
                                    // Modes 0 to 4 let the dragged corner follow the finger on
                                    // both axes.
                                    selection.lastX = x;
                                    selection.lastY = y;
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    selection.lastX = x;
                                    selection.lastY = y;
                                    break;
                                case 5:
                                case 7:
                                    // Left and right edges change only x; lastY is pinned to the
                                    // top, so with the fixed corner on the bottom the height is
                                    // kept.
                                    selection.lastX = x;
                                    selection.lastY = selection.rect.top;
                                    break;
                                case 6:
                                case 8:
                                    // Top and bottom edges change only y; lastX is pinned to the
                                    // left, so with the fixed corner on the right the width is
                                    // kept.
                                    selection.lastX = selection.rect.left;
                                    selection.lastY = y;
                                    break;
                                case 9:
                                    // Moving applies the delta since the previous event, then
                                    // advances the start point so deltas are not counted twice.
                                    float dx = x - selection.startX;
                                    float dy = y - selection.startY;
                                    selection.startX = x;
                                    selection.startY = y;
                                    // Each axis moves only if the whole rectangle stays inside the
                                    // image, so a diagonal drag into a side still slides along the
                                    // other axis.
                                    if (selection.rect.left + dx >= displayRect.left && selection.rect.right + dx <= displayRect.right) {
                                        selection.rect.left += dx;
                                        selection.rect.right += dx;
                                    }
                                    if (selection.rect.top + dy >= displayRect.top && selection.rect.bottom + dy <= displayRect.bottom) {
                                        selection.rect.top += dy;
                                        selection.rect.bottom += dy;
                                    }
                                    editorView.invalidate();
                                    // Returns early because the rectangle was already shifted and
                                    // must not be rebuilt from the corners below.
                                    return true;
                            }

                            // Rebuild the rectangle from the fixed corner and the dragged corner
                            float startX = selection.startX;
                            float startY = selection.startY;
                            float endX = selection.lastX;
                            float endY = selection.lastY;
                            RectF rect = selection.rect;
                            if (rect == null) {
                                // Min and max keep left <= right and top <= bottom even when
                                // dragged past the fixed corner; start (300, 400) and end (100,
                                // 200) give (100, 200, 300, 400).
                                rect = new RectF(startX < endX ? startX : endX,
                                        startY < endY ? startY : endY,
                                        !(startX > endX) ? endX : startX,
                                        !(startY > endY) ? endY : startY);
                            } else {
                                rect.left = startX < endX ? startX : endX;
                                rect.top = startY < endY ? startY : endY;
                                rect.right = !(startX > endX) ? endX : startX;
                                rect.bottom = !(startY > endY) ? endY : startY;
                            }
                            selection.rect = rect;
                            editorView.invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        selection.dragging = false;
                        // On lift, the previous rectangle is painted into the buffer, while the
                        // new one stays as the editable selection.
                        if (selection.pendingRect != null) {
                            drawMappedRect(selection.pendingRect);
                            editorView.getEditState().setModified(true);
                            selection.pendingRect = null;
                            selection.creatingRect = false;
                        }
                        editorView.invalidate();
                        break;
                }
                return true;
            }
        }
        return true;
    }

    /** Get result bitmap  */
    @Override
    public final Bitmap getResult() {
        // A live rectangle is burned into the buffer before returning, unless a new rectangle is
        // still being created.
        if (mode == 2 && selection.rect != null && !selection.creatingRect) {
            drawMappedRect(selection.rect);
        }
        return bufferBitmap;
    }

    /** Release resources  */
    @Override
    public final void release() {
        // After release, getResult returns null until draw rebuilds the buffer.
        if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
        // Clears the selection so a later session starts with no rectangle.
        selection.reset();
    }

    // Helper methods
    private void finishSelection() {
        // Marks the edit modified and clears every selection field, including rect; nothing is
        // drawn into the buffer here.
        editorView.getEditState().setModified(true);
        selection.reset();
    }

    /**
     * Converts a view-space rectangle to bitmap space corner by corner and strokes it with the
     * scaled selection paint; does nothing before the buffer exists or for a null rect.
     */
    private void drawMappedRect(RectF rect) {
        if (bufferCanvas != null && rect != null) {
            RectF mappedRect = new RectF(mapX(rect.left), mapY(rect.top), mapX(rect.right), mapY(rect.bottom));
            bufferCanvas.drawRect(mappedRect, selection.selectionPaint);
        }
    }

    /**
     * Subtracts the image's on-screen origin, then scales; with left 10 and scaleX 2.0, x = 60
     * maps to 100.
     */
    private float mapX(float x) {
        return (x - displayRect.left) * scaleX;
    }

    private float mapY(float y) {
        return (y - displayRect.top) * scaleY;
    }

    /**
     * Corner hit tolerance: within 20 px on one axis.
     */
    private static boolean isNear(float a, float b) {
        return Math.abs(a - b) <= 20.0F;
    }

    private static boolean isNearPoint(float x1, float y1, float x2, float y2) {
        return isNear(x1, x2) && isNear(y1, y2);
    }

    /**
     * Edge hit tolerance, twice the corner tolerance, so edges are easier to grab than corners.
     */
    private static boolean isNearEdge(float a, float b) {
        return Math.abs(a - b) <= 40.0F;
    }
}
