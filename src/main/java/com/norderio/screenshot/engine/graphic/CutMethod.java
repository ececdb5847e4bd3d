/*
 * Lets the user mark a rectangle on the shown picture and crops the bitmap to it. All selection
 * geometry is in screen coordinates. After init or getResult, the next draw maps imageRect (bitmap
 * pixels) through the view's image matrix into displayRect and clears the selection. Later draws
 * paint the dimmed surround, a thirds grid and four corner handles around cropRect. onTouch
 * resizes the box from a corner, moves the whole box, or draws a new box from the press point,
 * keeping the result inside displayRect. getResult scales cropRect back to bitmap pixels, crops
 * the view's bitmap and arms the remap for the next draw.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.norderio.screenshot.R;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.util.LogUtil;

public final class CutMethod extends AbstractGraphicMethod {
    private Bitmap clipButton;
    /**
     * The selection in screen coordinates. When all four edges are zero there is no selection yet,
     * and getResult then treats the selection as the whole picture.
     */
    private RectF cropRect;
    /**
     * This is the last handled touch position, rebased after each handled move, so dx and dy are
     * deltas per event rather than totals since the press.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Holds the picture's bounds on screen, shifted by the view padding. Every move, resize and
     * new box is clamped to this rectangle.
     */
    private RectF displayRect;
    /**
     * Set when a press lands inside the box or on a handle. While activeHandle is -1 it selects
     * the whole-box move; otherwise it selects the corner resize.
     */
    private boolean dragging = false;
    private Matrix imageMatrix = null;
    private RectF imageRect = null;
    private Paint borderPaint = null;
    /**
     * Set when a press lands inside the picture but away from the box and its handles; later moves
     * then draw a new box anchored at the press point.
     */
    private boolean creating = false;
    private RectF shadowBottom;
    private RectF shadowLeft;
    private RectF shadowRight;
    private RectF shadowTop;
    private Paint shadowPaint = null;
    private boolean enabled = false;
    /**
     * Holds -1 while no corner is held, and is reset to -1 on every ACTION_UP.
     */
    private int activeHandle = -1;
    /**
     * Stays false until the first touch after init or getResult; while it is false, draw only dims
     * the whole picture.
     */
    private boolean editing = false;

    private RectF handleBottomRight;
    private RectF handleTopRight;
    private RectF handleBottomLeft;
    private RectF handleTopLeft;

    /**
     * When true, the next draw rebuilds displayRect from imageRect and empties the selection.
     */
    private boolean needsInit = false;

    /**
     * Hit test with a 20-pixel margin around rectF. Handles are 40-pixel squares centred on
     * corners, so a corner at (100,100) has a handle spanning 80..120 and accepts touches from 60
     * to 140 on each axis.
     */
    private static boolean isNearRect(int x, int y, RectF rectF) {
        return x >= rectF.left - 20 && x <= rectF.right + 20 && y > rectF.top - 20 && y < rectF.bottom + 20;
    }

    /**
     * Each handle is a 40x40 square centred on one corner of cropRect. This must run after every
     * change to cropRect, or the handles are drawn and hit-tested at stale places.
     */
    private void updateCornerHandles() {
        this.handleTopLeft.set(this.cropRect.left - 20, this.cropRect.top - 20, this.cropRect.left + 20, this.cropRect.top + 20);
        this.handleBottomLeft.set(this.cropRect.left - 20, this.cropRect.bottom - 20, this.cropRect.left + 20, this.cropRect.bottom + 20);
        this.handleTopRight.set(this.cropRect.right - 20, this.cropRect.top - 20, this.cropRect.right + 20, this.cropRect.top + 20);
        this.handleBottomRight.set(this.cropRect.right - 20, this.cropRect.bottom - 20, this.cropRect.right + 20, this.cropRect.bottom + 20);
    }

    /**
     * Splits the part of displayRect outside cropRect into four strips. The left and right strips
     * span the full height, while the top and bottom strips only span the crop's width, so no area
     * is dimmed twice.
     */
    private void updateEdgeRects() {
        this.shadowLeft.set(this.displayRect.left, this.displayRect.top, this.cropRect.left, this.displayRect.bottom);
        this.shadowRight.set(this.cropRect.right, this.displayRect.top, this.displayRect.right, this.displayRect.bottom);
        this.shadowTop.set(this.cropRect.left, this.displayRect.top, this.cropRect.right, this.cropRect.top);
        this.shadowBottom.set(this.cropRect.left, this.cropRect.bottom, this.cropRect.right, this.displayRect.bottom);
    }

    /**
     * The screen mapping is left to the first draw through needsInit, so the image matrix is read
     * at draw time. editorView must already hold a bitmap, or the last line throws.
     */
    @Override
    public final void init() {
        LogUtil.log("CutMethod", "method init");
        this.needsInit = true;
        this.editing = false;
        this.enabled = true;
        this.dragging = false;
        this.creating = false;
        this.activeHandle = -1;
        this.downX = 0;
        this.downY = 0;
        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.cropRect = new RectF();
        this.displayRect = new RectF();
        this.imageRect = null;
        // Decoded once per init and freed in release; this one image is scaled into all four
        // handle rectangles.
        this.clipButton = BitmapFactory.decodeResource(this.editorView.getContext().getResources(), R.drawable.ic_clip_btn);
        this.handleTopLeft = new RectF();
        this.handleBottomLeft = new RectF();
        this.handleTopRight = new RectF();
        this.handleBottomRight = new RectF();
        // Runs on the empty cropRect, so the handle rectangles hold valid values before any touch.
        updateCornerHandles();
        this.shadowPaint = new Paint();
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // A new Paint's colour is black, so this alpha gives a half-transparent black fill for the
        // dimmed areas.
        this.shadowPaint.setAlpha(127);
        this.shadowBottom = new RectF();
        this.shadowLeft = new RectF();
        this.shadowRight = new RectF();
        this.shadowTop = new RectF();
        // imageRect is in bitmap pixels; draw maps it to screen coordinates.
        this.imageRect = new RectF(0.0f, 0.0f, editorView.getBitmap().getWidth(), editorView.getBitmap().getHeight());
    }

    @Override
    public final void draw(Canvas canvas) {
        // On the first draw after init or getResult, the image matrix current at draw time maps
        // imageRect onto the screen.
        if (this.needsInit) {
            this.imageMatrix = this.editorView.getImageMatrix();
            this.imageMatrix.mapRect(this.displayRect, this.imageRect);
            int paddingBottom = this.editorView.getPaddingBottom();
            // All four edges move by the bottom padding. For example, a mapped left of 0 with a
            // padding of 12 becomes 12.
            this.displayRect.set(this.displayRect.left + paddingBottom, this.displayRect.top + paddingBottom, this.displayRect.right + paddingBottom, this.displayRect.bottom + paddingBottom);
            // Making a new object ends any sharing with displayRect left by getResult; the zeroed
            // edges are the empty-selection marker.
            this.cropRect = new RectF(this.displayRect);
            this.cropRect.left = 0.0f;
            this.cropRect.right = 0.0f;
            this.cropRect.top = 0.0f;
            this.cropRect.bottom = 0.0f;
            updateCornerHandles();
            this.needsInit = false;
            this.borderPaint.setColor(Color.RED);
            // The edge strips are only recomputed in the else branch, so this extra frame is what
            // brings them up to date with the new displayRect.
            editorView.invalidate();
        } else {
            updateEdgeRects();
        }
        // Before the first touch, the whole picture is dimmed and no box, grid or handles appear.
        if (!this.editing) {
            canvas.drawRect(this.displayRect, this.shadowPaint);
            return;
        }
        // The handler is notified on every draw while editing, so a graphic handler must be set on
        // the view.
        editorView.getGraphicHandler().onEnd();
        canvas.drawRect(this.cropRect, this.borderPaint);
        canvas.drawRect(this.shadowLeft, this.shadowPaint);
        canvas.drawRect(this.shadowRight, this.shadowPaint);
        canvas.drawRect(this.shadowTop, this.shadowPaint);
        canvas.drawRect(this.shadowBottom, this.shadowPaint);
        this.borderPaint.setColor(Color.BLUE);
        canvas.drawBitmap(this.clipButton, null, this.handleTopLeft, null);
        canvas.drawBitmap(this.clipButton, null, this.handleBottomLeft, null);
        canvas.drawBitmap(this.clipButton, null, this.handleTopRight, null);
        canvas.drawBitmap(this.clipButton, null, this.handleBottomRight, null);
        this.borderPaint.setColor(2013265919);
        // The stroke width stays at 2 afterwards, so the border drawn on later frames also uses
        // it.
        this.borderPaint.setStrokeWidth(2.0f);
        // Thirds grid: two vertical lines and two horizontal lines at one third and two thirds of
        // the box. For a box from left 100 to right 400, the vertical lines fall at 200 and 300.
        canvas.drawLine(this.cropRect.left + ((this.cropRect.right - this.cropRect.left) / 3.0f), this.cropRect.top, this.cropRect.left + ((this.cropRect.right - this.cropRect.left) / 3.0f), this.cropRect.bottom, this.borderPaint);
        canvas.drawLine(this.cropRect.left + ((this.cropRect.right - this.cropRect.left) * 2.0f / 3.0f), this.cropRect.top, this.cropRect.left + ((this.cropRect.right - this.cropRect.left) / 3.0f * 2.0f), this.cropRect.bottom, this.borderPaint);
        canvas.drawLine(this.cropRect.left, this.cropRect.top + ((this.cropRect.bottom - this.cropRect.top) / 3.0f), this.cropRect.right, this.cropRect.top + ((this.cropRect.bottom - this.cropRect.top) / 3.0f), this.borderPaint);
        canvas.drawLine(this.cropRect.left, this.cropRect.top + ((this.cropRect.bottom - this.cropRect.top) * 2.0f / 3.0f), this.cropRect.right, this.cropRect.top + ((this.cropRect.bottom - this.cropRect.top) * 2.0f / 3.0f), this.borderPaint);
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        // Every event, including ACTION_UP, sets editing and calls the handler, so a
        // GraphicHandler must be set on the view before touches arrive.
        this.borderPaint.setColor(Color.RED);
        this.editing = true;
        this.editorView.getGraphicHandler().hideClipTips();
        this.editorView.getGraphicHandler().onStateChanged(true);
        // On a press, the tests run in priority order: the box interior inset by 10 pixels, then
        // the corner handles, then a new box inside the picture. A press 15 pixels inside a corner
        // therefore moves the box, even though it is within that handle's hit area.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.enabled) {
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
            float x = this.downX;
            float y = this.downY;
            // With the empty all-zero selection this test fails, because left + 10 is greater than
            // right - 10.
            if (x > this.cropRect.left + 10.0f && x < this.cropRect.right - 10.0f && y > this.cropRect.top + 10.0f && y < this.cropRect.bottom - 10.0f) {
                // activeHandle is still -1 here, so later moves take the whole-box branch.
                this.dragging = true;
                this.borderPaint.setColor(Color.GREEN);
                editorView.invalidate();
                return true;
            }
            boolean isHandled = false;
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            // Handles are tested in a fixed order, so when a small box makes their hit areas
            // overlap, the earlier handle wins.
            if (isNearRect(touchX, touchY, this.handleBottomLeft)) {
                this.activeHandle = 0;
                isHandled = true;
            } else if (isNearRect(touchX, touchY, this.handleTopLeft)) {
                this.activeHandle = 1;
                isHandled = true;
            } else if (isNearRect(touchX, touchY, this.handleBottomRight)) {
                this.activeHandle = 2;
                isHandled = true;
            } else if (isNearRect(touchX, touchY, this.handleTopRight)) {
                this.activeHandle = 3;
                isHandled = true;
            }
            // No invalidate happens here, because nothing has changed until the first move
            // arrives.
            if (isHandled) {
                this.dragging = true;
                this.borderPaint.setColor(Color.RED);
                return true;
            }
            x = this.downX;
            y = this.downY;
            // The press must be strictly inside displayRect; a press on or outside the picture
            // edge falls through, and the method returns false.
            if (x > this.displayRect.left && x < this.displayRect.right && y > this.displayRect.top && y < this.displayRect.bottom) {
                this.creating = true;
                this.borderPaint.setColor(Color.GREEN);
                this.cropRect.left = this.downX;
                this.cropRect.top = this.downY;
                // Starts a 20x20 box at the press point, so a box is visible before the first
                // move.
                this.cropRect.right = this.downX + 20;
                this.cropRect.bottom = this.downY + 20;
                updateCornerHandles();
                this.borderPaint.setColor(Color.GREEN);
                editorView.invalidate();
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && this.dragging) {
            boolean handlePressed = true;

            int positionX = (int) event.getX();
            int positionY = (int) event.getY();
            int dx;
            int dy;
            float left;
            float right;
            float top;
            float bottom;
            // handle codes: 0 bottom-left, 1 top-left, 2 bottom-right, 3 top-right
            switch (this.activeHandle) {
                // Bottom-left corner: the left and bottom edges follow the finger, while top and
                // right stay fixed.
                case 0:
                    dx = positionX - this.downX;
                    dy = positionY - this.downY;
                    left = this.cropRect.left + dx;
                    right = this.cropRect.right;
                    top = this.cropRect.top;
                    bottom = this.cropRect.bottom + dy;
                    // Limits are applied only when the candidate breaks one. For example, with
                    // right at 120, a candidate left of 105 leaves 15 pixels, so left snaps to 120
                    // - 30 = 90.
                    if (left > right - 30.0f || left < this.displayRect.left || bottom > this.displayRect.bottom || bottom < top + 30.0f) {
                        if (left < this.displayRect.left) {
                            left = this.displayRect.left;
                        }
                        if (bottom > this.displayRect.bottom) {
                            bottom = this.displayRect.bottom;
                        }
                        if (dx + this.cropRect.left > this.cropRect.right - 30.0f) {
                            left = this.cropRect.right - 30.0f;
                        }
                        if (this.cropRect.bottom + dy < this.cropRect.top + 30.0f) {
                            bottom = this.cropRect.top + 30.0f;
                        }
                    }
                    this.cropRect.set(left, top, right, bottom);
                    updateCornerHandles();
                    break;
                // Top-left corner: the left and top edges follow the finger, clamped to the
                // picture and to a 30-pixel minimum size.
                case 1:
                    dx = positionX - this.downX;
                    dy = positionY - this.downY;
                    left = dx + this.cropRect.left;
                    right = this.cropRect.right;
                    top = dy + this.cropRect.top;
                    bottom = this.cropRect.bottom;
                    if (left > right - 30.0f || left < this.displayRect.left || top > bottom - 30.0f || top < this.displayRect.top) {
                        if (left < this.displayRect.left) {
                            left = this.displayRect.left;
                        }
                        if (top < this.displayRect.top) {
                            top = this.displayRect.top;
                        }
                        if (left > right - 30.0f) {
                            left = right - 30.0f;
                        }
                        if (top > bottom - 30.0f) {
                            top = bottom - 30.0f;
                        }
                    }
                    this.cropRect.set(left, top, right, bottom);
                    updateCornerHandles();
                    break;
                // Bottom-right corner: the right and bottom edges follow the finger, clamped to
                // the picture and to a 30-pixel minimum size.
                case 2:
                    dx = positionX - this.downX;
                    dy = positionY - this.downY;
                    left = this.cropRect.left;
                    right = this.cropRect.right + dx;
                    top = this.cropRect.top;
                    bottom = this.cropRect.bottom + dy;
                    if (right > this.displayRect.right || right < left + 30.0f || bottom > this.displayRect.bottom || bottom < top + 30.0f) {
                        if (right > this.displayRect.right) {
                            right = this.displayRect.right;
                        }
                        if (bottom > this.displayRect.bottom) {
                            bottom = this.displayRect.bottom;
                        }
                        if (right < left + 30.0f) {
                            right = left + 30.0f;
                        }
                        if (bottom < top + 30.0f) {
                            bottom = top + 30.0f;
                        }
                    }
                    this.cropRect.set(left, top, right, bottom);
                    updateCornerHandles();
                    break;
                // Top-right corner: the right and top edges follow the finger, clamped to the
                // picture and to a 30-pixel minimum size.
                case 3:
                    dx = positionX - this.downX;
                    dy = positionY - this.downY;
                    left = this.cropRect.left;
                    right = this.cropRect.right + dx;
                    top = this.cropRect.top + dy;
                    bottom = this.cropRect.bottom;
                    if (right > this.displayRect.right || right < left + 30.0f || top > bottom - 30.0f || top < this.displayRect.top) {
                        if (right > this.displayRect.right) {
                            right = this.displayRect.right;
                        }
                        if (top < this.displayRect.top) {
                            top = this.displayRect.top;
                        }
                        if (right < left + 30.0f) {
                            right = left + 30.0f;
                        }
                        if (top > bottom - 30.0f) {
                            top = bottom - 30.0f;
                        }
                    }
                    this.cropRect.set(left, top, right, bottom);
                    updateCornerHandles();
                    break;
                // No corner is held, so control falls through to moving the whole box.
                default:
                    handlePressed = false;
            }
            if (handlePressed) {
                // Rebasing the anchor keeps the next delta relative to this event; without it, the
                // deltas would pile up and the corner would run ahead of the finger.
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();
                editorView.invalidate();
                return true;
            }
            // The whole-box move is skipped when the box exactly covers the picture, since the box
            // then has no room to move.
            if (this.cropRect.left != this.displayRect.left || this.cropRect.top != this.displayRect.top || this.cropRect.right != this.displayRect.right || this.cropRect.bottom != this.displayRect.bottom) {
                dx = ((int) event.getX()) - this.downX;
                dy = ((int) event.getY()) - this.downY;
                // If the shifted box still fits on both axes, all edges move by the same delta.
                if (this.cropRect.left + dx >= this.displayRect.left && this.cropRect.right + dx <= this.displayRect.right && this.cropRect.top + dy >= this.displayRect.top && this.cropRect.bottom + dy <= this.displayRect.bottom) {
                    this.cropRect.set(this.cropRect.left + dx, this.cropRect.top + dy, this.cropRect.right + dx, this.cropRect.bottom + dy);
                } else {
                    // Each axis is handled on its own. An axis that fits is shifted, and one that
                    // would cross an edge is pinned to that edge with its size kept. For example,
                    // with the display left at 0, a box from 10 to 110 and dx -30, the result is 0
                    // to 100.
                    left = 0.0f;
                    right = 0.0f;
                    top = 0.0f;
                    bottom = 0.0f;
                    if (this.cropRect.left + dx >= this.displayRect.left && this.cropRect.right + dx <= this.displayRect.right) {
                        left = this.cropRect.left + dx;
                        right = this.cropRect.right + dx;
                    } else if (this.cropRect.left + dx < this.displayRect.left) {
                        left = this.displayRect.left;
                        right = this.displayRect.left + (this.cropRect.right - this.cropRect.left);
                    } else if (dx + this.cropRect.right > this.displayRect.right) {
                        right = this.displayRect.right;
                        left = this.displayRect.right - (this.cropRect.right - this.cropRect.left);
                    }
                    if (this.cropRect.top + dy >= this.displayRect.top && this.cropRect.bottom + dy <= this.displayRect.bottom) {
                        top = this.cropRect.top + dy;
                        bottom = this.cropRect.bottom + dy;
                    } else if (this.cropRect.top + dy < this.displayRect.top) {
                        top = this.displayRect.top;
                        bottom = this.displayRect.top + (this.cropRect.bottom - this.cropRect.top);
                    } else if (this.cropRect.bottom + dy > this.displayRect.bottom) {
                        bottom = this.displayRect.bottom;
                        top = this.displayRect.bottom - (this.cropRect.bottom - this.cropRect.top);
                    }
                    this.cropRect.set(left, top, right, bottom);
                }
                updateCornerHandles();
                this.borderPaint.setColor(Color.GREEN);
                editorView.invalidate();
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.creating) {
            float fingerX = (int) event.getX();
            float fingerY = (int) event.getY();
            // The finger is clamped to the picture. The box then spans from the press point to the
            // finger in either direction; for example, press (200,200) and finger (150,260) give x
            // 150..200 and y 200..260.
            if (fingerX < this.displayRect.left) {
                fingerX = this.displayRect.left;
            } else if (fingerX > this.displayRect.right) {
                fingerX = this.displayRect.right;
            }
            if (fingerY < this.displayRect.top) {
                fingerY = this.displayRect.top;
            } else if (fingerY > this.displayRect.bottom) {
                fingerY = this.displayRect.bottom;
            }
            if (fingerX >= this.downX) {
                this.cropRect.left = this.downX;
                this.cropRect.right = fingerX;
            } else {
                this.cropRect.left = fingerX;
                this.cropRect.right = this.downX;
            }
            if (fingerY >= this.downY) {
                this.cropRect.top = this.downY;
                this.cropRect.bottom = fingerY;
            } else {
                this.cropRect.top = fingerY;
                this.cropRect.bottom = this.downY;
            }
            updateCornerHandles();
            this.borderPaint.setColor(Color.GREEN);
            editorView.invalidate();
        }
        // An axis that has collapsed or inverted gets a 20-pixel extent. For example, a new box
        // whose finger returned to the press column has left = right = 200 and becomes 200..220.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.cropRect.left >= this.cropRect.right) {
                this.cropRect.right = this.cropRect.left + 20.0f;
            }
            if (this.cropRect.top >= this.cropRect.bottom) {
                this.cropRect.bottom = this.cropRect.top + 20.0f;
            }
            this.activeHandle = -1;
            editorView.invalidate();
            this.dragging = false;
            this.creating = false;
        }
        // Returns false unless an earlier branch, a press or a corner resize, has already returned
        // true.
        return false;
    }

    @Override
    public final Bitmap getResult() {
        // The ratio of bitmap pixels to screen pixels on each axis; for example, a bitmap 1080
        // pixels wide shown 540 wide gives 2.
        float scaleWidth = editorView.getBitmap().getWidth() / (this.displayRect.right - this.displayRect.left);
        float scaleHeight = editorView.getBitmap().getHeight() / (this.displayRect.bottom - this.displayRect.top);
        if (this.cropRect.left == 0.0f && this.cropRect.top == 0.0f && this.cropRect.right == 0.0f && this.cropRect.bottom == 0.0f) {
            // After this, cropRect and displayRect are the same object until the next draw
            // replaces cropRect.
            this.cropRect = this.displayRect;
        }
        // Offsets are measured from displayRect's corner, scaled and then truncated by the int
        // cast. The right and bottom edges add the scaled size to the truncated start: with crop
        // left 60, display left 10, a width of 100 and a scale of 2, left becomes 100 and right
        // 300.
        int left = (int) ((this.cropRect.left - this.displayRect.left) * scaleWidth);
        int right = (int) ((this.cropRect.right - this.cropRect.left) * scaleWidth + left);
        int top = (int) ((this.cropRect.top - this.displayRect.top) * scaleHeight);
        int bottom = (int) (top + scaleHeight * (this.cropRect.bottom - this.cropRect.top));

        // imageRect now holds the crop in bitmap pixels. needsInit makes the next draw remap the
        // display rect from it and clear the selection.
        this.imageRect = new RectF(left, top, right, bottom);
        this.needsInit = true;
        this.editing = false;
        // Brings the edge strips up to date with the current displayRect before the next draw
        // remaps it.
        updateEdgeRects();
        // The width and height passed here are right - left and bottom - top, taken from the
        // truncated pixel edges above.
        return BitmapUtils.cropBitmap(editorView.getBitmap(), left, top, right - left, bottom - top, 3);
    }

    @Override
    public final void release() {
        // Frees only the handle image decoded in init; the picture bitmap belongs to EditPicView.
        BitmapUtils.recycleBitmap(this.clipButton);
    }
}
