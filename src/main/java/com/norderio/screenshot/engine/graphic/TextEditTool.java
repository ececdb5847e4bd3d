/*
 * Places one text label over the image and draws it into a copy of the bitmap. init sets up the
 * paints and the corner button, and the first draw after init lays out displayRect, the
 * screen-to-bitmap scales and placeholder text. onTouch moves the box inside displayRect, resizes
 * the font when the press starts near the corner button, and opens the word editor through the
 * graphic handler on a tap. setText replaces the text and shrinks the font until it fits. textX
 * and textY, a left edge and a baseline in screen coordinates, are kept in step with textBounds
 * and the button rect by updateTextBounds and updateClipButtonRect, and getResult maps them back
 * to bitmap pixels.
 */
package com.norderio.screenshot.engine.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.norderio.screenshot.R;
import com.norderio.screenshot.image.BitmapUtils;

public final class TextEditTool extends AbstractGraphicMethod {
    /**
     * Set by any touch down while active; a move is handled only while it is true.
     */
    private boolean dragging;
    /**
     * Is 2 when the press lands near the corner button, which selects resizing, and -1 otherwise;
     * it is reset on touch up.
     */
    private int dragMode = -1;
    private Paint borderPaint;
    private Matrix imageMatrix;
    private RectF textBounds;
    private RectF imageRect;
    private RectF displayRect;
    /**
     * scaleY and scaleX are bitmap pixels per screen pixel, set during layout.
     */
    float scaleY;
    float scaleX;
    private Bitmap clipButton;
    private RectF clipButtonRect;
    private Paint textPaint;
    private int textColor;
    /**
     * textX and textY are the text's left edge and baseline in screen coordinates.
     */
    private float textX;
    private float textY;
    private String text;
    private int textSize;
    /**
     * Measured with textPaint at the current font size.
     */
    private float textWidth;
    /**
     * Horizontal gap between the text and the box edges, 40 pixels.
     */
    private int padding;

    /**
     * 判断当前文本编辑工具是否激活
     */
    private boolean active;
    /**
     * downX and downY hold the press position for tap detection; lastX and lastY hold the previous
     * move position for drag and resize deltas.
     */
    private int downX, downY;
    private int lastX, lastY;

    /**
     * 为真时在下一次绘制时重新计算文本框布局
     */
    private boolean needsLayout;

    /**
     * Computed once in the constructor from the starting size 32: 32 / 3 + 10 = 20. It does not
     * change when textSize does.
     */
    private int descent;

    /**
     * Extra space added above the text height in the box.
     */
    private int topPadding;

    @Override
    public final void init() {
        // Makes the next draw rebuild displayRect, the scales and the text position from the
        // current image matrix.
        needsLayout = true;
        active = true;
        dragging = false;
        dragMode = -1;
        lastX = 0;
        lastY = 0;

        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(textSize);
        textBounds = new RectF();
        displayRect = new RectF();

        imageRect = null;

        Resources res = editorView.getContext().getResources();
        // The button bitmap is decoded on each init and freed by release.
        clipButton = BitmapFactory.decodeResource(res, R.drawable.ic_clip_btn);
        clipButtonRect = new RectF();
        // textBounds is still empty here, so the button sits around the origin until layout runs.
        updateClipButtonRect();

        // The whole bitmap in bitmap pixels; draw maps it through the image matrix to get
        // displayRect.
        imageRect = new RectF(0, 0, editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight());
    }

    /**
     * Needs init first, because textPaint is created there; the color also picks the background in
     * draw and getResult.
     */
    public final void setTextColor(final int color) {
        textColor = color;
        textPaint.setColor(color);
        editorView.invalidate();
    }

    @Override
    public final void draw(final Canvas canvas) {
        if (needsLayout) {
            imageMatrix = editorView.getImageMatrix();
            imageMatrix.mapRect(displayRect, imageRect);
            int paddingBottom = editorView.getPaddingBottom();
            // Besides the padding shift used by MosaicTool, the right edge is pulled in by 10
            // pixels.
            displayRect.set(displayRect.left + paddingBottom, displayRect.top + paddingBottom
                            , displayRect.right + paddingBottom - 10, displayRect.bottom + paddingBottom);
            // 根据当前可运动范围初始化文本框大小
            textBounds = new RectF(displayRect);
            scaleX = (float) editorView.getBitmap().getWidth()
                    / (displayRect.right - displayRect.left);
            scaleY = (float) editorView.getBitmap().getHeight()
                    / (displayRect.bottom - displayRect.top);
            // Every layout, including the one after getResult, resets the text to the placeholder
            // tip.
            text = editorView.getContext().getString(R.string.edit_pic_editword_tips);
            updateTextWidth();
            // Example: displayRect from 0 to 1000 and a text width of 300 give textX 350; a height
            // from 0 to 800 gives textY 200.
            textX = displayRect.left + (displayRect.right - displayRect.left - textWidth) / 2;
            textY = displayRect.top + (displayRect.bottom - displayRect.top) / 4;
            updateTextBounds();
            updateClipButtonRect();
            needsLayout = false;
            // 第一次进入绘制的时候编辑框还是不可运动状态 所以这里将边框画笔设置为红色
            borderPaint.setColor(Color.RED);
        }

        // 按文字颜色选择九宫格背景并绘制到文本框区域
        Resources res = editorView.getContext().getResources();
        int bgId = pickBackgroundRes();
        // The background is decoded and recycled again on every frame.
        Bitmap bitmap = BitmapFactory.decodeResource(res, bgId);
        NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        patch.draw(canvas, textBounds);

        BitmapUtils.recycleBitmap(bitmap);

        borderPaint.setColor(Color.BLUE);
        canvas.drawBitmap(clipButton, null, clipButtonRect, null);

        // Text is drawn with textY as its baseline.
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * Returns true for a touch down while active and for resize moves; drag moves and touch ups
     * return false.
     */
    @Override
    public final boolean onTouch(final MotionEvent event) {
        boolean needsInvalidate = false;
        int x = 0;
        int y = 0;
        borderPaint.setColor(Color.RED);

        if (event.getAction() == MotionEvent.ACTION_DOWN && active) {
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            downX = (int) event.getX();
            downY = (int) event.getY();
            // 当鼠标点击处在编辑框内部则激活编辑框可移动状态
            if (lastX > textBounds.left + 10
                    && lastX < textBounds.right - 10
                    && lastY > textBounds.top + 10
                    && lastY < textBounds.bottom - 10) {
                dragging = true;
                borderPaint.setColor(Color.GREEN);
                editorView.invalidate();
                needsInvalidate = true;

            } else {
                x = (int) event.getX();
                y = (int) event.getY();
                if (x >= clipButtonRect.left - 20
                        && x <= clipButtonRect.right + 20
                        && y > clipButtonRect.top - 20
                        && y < clipButtonRect.bottom + 20) {
                    dragMode = 2;
                }
                dragging = true;
                borderPaint.setColor(Color.RED);
                needsInvalidate = true;

            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            x = (int) event.getX();
            y = (int) event.getY();

            boolean allowDrag = true;
            boolean allowResize = true;

            switch (dragMode) {
                case 2:
                    // Only horizontal movement changes the size, and both proposed edges are
                    // checked against displayRect. lastX and lastY advance even when the resize is
                    // rejected, so blocked movement is discarded, and the font never goes below
                    // 20.
                    int xDiff = x - lastX;
                    int yDiff = y - lastY;
                    float left = textBounds.left;
                    float right = textBounds.right + xDiff;
                    float bottom = textBounds.bottom + yDiff;
                    if (right > displayRect.right - 10 || bottom > displayRect.bottom) {
                        allowResize = false;
                    }
                    if (allowResize) {
                        float delta = (float) xDiff;
                        // textSize is an int, so the sum is rounded, alike both ways. From 32, a
                        // 2 px move right gives 32.67, which becomes 33, and a 2 px move left gives
                        // 31.33, which becomes 31. A 1 px move changes nothing either way.
                        textSize = Math.round(textSize + delta / 3);
                        if (textSize < 20) {
                            textSize = 20;
                        }
                        textPaint.setTextSize(textSize);
                        updateTextWidth();
                        updateTextBounds();
                    }
                    updateClipButtonRect();
                    lastX = x;
                    lastY = y;

                    editorView.invalidate();
                    needsInvalidate = true;
                    allowDrag = false;
                    break;
                default:
                    // do nothing
            }
            if (needsInvalidate) {
                return true;
            }

            // 如果可拖动
            if (allowDrag) {

                // 编辑框已经达到显示图片的右边界了
                if (textBounds.left == displayRect.left
                        && textBounds.top == displayRect.top
                        && textBounds.right > displayRect.right
                        && textBounds.bottom == displayRect.bottom) {
                    return false;
                }

                x = (int) event.getX();
                y = (int) event.getY();
                // 水平移动距离
                int xDiff = x - lastX;

                int yDiff = y - lastY;

                float newLeft = 0f;
                float newRight = 0f;
                float newTop = 0f;
                float newBottom = 0f;
                // 当编辑框在移动过程中，保证始终在显示图片区域中
                if (textBounds.left + xDiff >= displayRect.left
                        && textBounds.right + xDiff <= displayRect.right
                        && textBounds.top + yDiff >= displayRect.top
                        && textBounds.bottom + yDiff <= displayRect.bottom) {
                    // 水平坐标
                    newLeft = textBounds.left + xDiff;
                    newRight = textBounds.right + xDiff;

                    // 垂直坐标
                    newTop = textBounds.top + yDiff;
                    newBottom = textBounds.bottom + yDiff;
                } else {
                    // 水平移动
                    if (textBounds.left + xDiff < displayRect.left
                            || textBounds.right + xDiff > displayRect.right) {
                        if (textBounds.left + xDiff < displayRect.left) {
                            newLeft = displayRect.left;
                            newRight = displayRect.left + (textBounds.right - textBounds.left);
                        } else if (textBounds.right + xDiff > displayRect.right) {
                            newRight = displayRect.right;
                            newLeft = displayRect.right - (textBounds.right - textBounds.left);
                        }
                    } else {
                        newLeft = textBounds.left + xDiff;
                        newRight = textBounds.right + xDiff;
                    }

                    // 垂直移动
                    if (textBounds.top + yDiff < displayRect.top
                            || textBounds.bottom + yDiff > displayRect.bottom) {
                        if (textBounds.top + yDiff < displayRect.top) {
                            newTop = displayRect.top;
                            newBottom = displayRect.top + (textBounds.bottom - textBounds.top);
                        } else if (textBounds.bottom + yDiff > displayRect.bottom) {
                            newBottom = displayRect.bottom;
                            newTop = displayRect.bottom - (textBounds.bottom - textBounds.top);
                        }
                    } else {
                        newTop = textBounds.top + yDiff;
                        newBottom = textBounds.bottom + yDiff;
                    }
                }
                textBounds.set(newLeft, newTop, newRight, newBottom);
                // Reverses updateTextBounds, so the text follows the box.
                textX = textBounds.left + padding;
                textY = textBounds.bottom - descent;
                updateClipButtonRect();

                borderPaint.setColor(Color.GREEN);
                editorView.invalidate();
                lastX = (int) event.getX();
                lastY = (int) event.getY();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dragMode = -1;

            editorView.invalidate();
            dragging = false;

            x = (int) event.getX();
            y = (int) event.getY();

            // A release within 6 pixels of the press on both axes counts as a tap.
            if (x < downX + 7 && x > downX - 7 && y < downY + 7 && y > downY - 7) {
                editorView.getGraphicHandler().showWordEditor(text);
            }
        }
        return needsInvalidate;
    }

    public final boolean setText(final String desc) {
        // Shrinks the font in steps of 5 until the text plus three paddings fits the display
        // width. Below size 15 it restores the size and returns false, leaving the text unchanged.
        // Example: a width of 600 with padding 40 needs the text to measure at most 480.
        float maxWidth = displayRect.right - displayRect.left;
        int newTextSize = textSize;

        boolean needsExit = false;
        float textWidthNeeded = measureText(desc);
        while (textWidthNeeded + (padding * 3) > maxWidth) {
            newTextSize = newTextSize - 5;
            if (newTextSize < 15) {
                // 缩到最小字号仍放不下，恢复原字号
                textPaint.setTextSize(textSize);
                needsExit = true;
                break;
            } else {
                textPaint.setTextSize(newTextSize);
                textWidthNeeded = measureText(desc);
            }
        }
        if (needsExit) {
            return false;
        }
        // When the font shrank, or the text would run past the right edge, the text is moved to
        // the left edge of displayRect plus padding.
        if (textSize != newTextSize || textX + textWidthNeeded + padding > displayRect.right) {
            textSize = newTextSize;
            textX = displayRect.left + padding;
        }
        this.text = desc;

        updateTextWidth();
        updateTextBounds();
        updateClipButtonRect();
        editorView.invalidate();
        return true;
    }

    /**
     * Maps the box back to bitmap pixels and draws it onto a mutable ARGB_8888 copy, leaving the
     * editor's bitmap unchanged. imageRect keeps the whole bitmap for the next layout.
     */
    @Override
    public final Bitmap getResult() {
        // Example: displayRect.left 40, textBounds.left 140 and scaleX 2 give a left of 200 in
        // bitmap pixels.
        int left = (int) ((textBounds.left - displayRect.left) * scaleX);
        int right = (int) (left + (textBounds.right - textBounds.left) * scaleX);
        int top = (int) ((textBounds.top - displayRect.top) * scaleY);
        int bottom = (int) (top + (textBounds.bottom - textBounds.top) * scaleY);
        RectF boxRect = new RectF(left, top, right, bottom);
        // Forces a new layout on the next draw, which also puts back the placeholder text.
        needsLayout = true;
        Bitmap resultBitmap = editorView.getBitmap().copy(Config.ARGB_8888, true);
        Canvas compositeCanvas = new Canvas(resultBitmap);
        Resources res = editorView.getContext().getResources();
        int bgId = pickBackgroundRes();
        Bitmap bitmap = BitmapFactory.decodeResource(res, bgId);
        NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        patch.draw(compositeCanvas, boxRect);
        BitmapUtils.recycleBitmap(bitmap);
        // The font is scaled to bitmap pixels: size 32 with scaleY 2 gives 65.
        textPaint.setTextSize(textSize * scaleY + 1);
        compositeCanvas.drawText(text, (textX - displayRect.left) * scaleX, (textY - displayRect.top) * scaleY, textPaint);
        // The shared paint goes back to the on-screen size for drawing and measuring.
        textPaint.setTextSize(textSize);
        return resultBitmap;
    }

    private float measureText(final String text) {
        return textPaint.measureText(text);
    }

    private void updateClipButtonRect() {
        // The button is a 40-pixel square centred on the box's bottom-right corner.
        clipButtonRect.set(textBounds.right - 20,
                textBounds.bottom - 20,
                textBounds.right + 20,
                textBounds.bottom + 20);
    }

    private void updateTextBounds() {
        // Example: textX 350 and width 300 give a box from 310 to 690; textY 200 with size 32
        // gives a top of 158 and a bottom of 220.
        textBounds.left = textX - padding;
        textBounds.right = textX + textWidth + padding;
        textBounds.top = textY - textSize - topPadding;
        textBounds.bottom = textY + descent;
    }

    private void updateTextWidth() {
        textWidth = textPaint.measureText(text);
    }

    private int pickBackgroundRes() {
        int bgId;
        // Red, black and blue use the second background; every other color, yellow and white
        // included, uses the first.
        switch (textColor) {
            case Color.RED:
            case Color.BLACK:
            case Color.BLUE:
                bgId = R.drawable.edit_pic_editword2_bg;
                break;
            case Color.YELLOW:
                bgId = R.drawable.edit_pic_editword_bg;
                break;
            case Color.WHITE:
                bgId = R.drawable.edit_pic_editword_bg;
                break;
            default:
                bgId = R.drawable.edit_pic_editword_bg;
                break;
        }
        return bgId;
    }

    public TextEditTool() {
        padding = 40;
        textSize = 32;
        topPadding = 10;
        // Gives 20 with the starting size of 32.
        descent = textSize / 3 + topPadding;
        textColor = Color.WHITE;
    }

    @Override
    public final void release() {
        // Only the button bitmap is freed; it is nulled after recycling, so a second call does
        // nothing until init loads it again.
        if (clipButton != null) {
            if (!clipButton.isRecycled()) {
                clipButton.recycle();
                clipButton = null;
                System.gc();
            }
        }
    }
}
