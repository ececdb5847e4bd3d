package com.norderio.screenshot.engine.graphic;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * State holder for selection operations
 */
final class DrawState {
    /** Selection rectangle */
    RectF rect;
    
    /** Selection paint */
    Paint selectionPaint;
    
    /** Current mode */
    int mode;
    
    /** Dragging state */
    boolean dragging;
    
    /** Start point */
    float startX, startY;
    
    /** Last point */
    float lastX, lastY;
    
    /** Pending rectangle */
    RectF pendingRect = null;
    
    /** Creating rectangle flag */
    boolean creatingRect = false;

    /** Constructor  */
    public DrawState() {
        reset();
    }

    /** Reset state */
    public final void reset() {
        // Mode codes: 0 is a new rectangle, 1–4 are corners, 5–8 are edges, and 9 is a move.
        // pendingRect, creatingRect and selectionPaint are not reset.
        mode = 0;
        dragging = false;
        startX = 0.0F;
        startY = 0.0F;
        lastX = 0.0F;
        lastY = 0.0F;
        rect = null;
    }
}
