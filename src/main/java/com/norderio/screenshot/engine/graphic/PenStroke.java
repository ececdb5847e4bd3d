package com.norderio.screenshot.engine.graphic;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Stroke record - stores path and paint
 */
final class PenStroke {
    /** Stroke path */
    public Path path;
    
    /** Stroke paint */
    public Paint paint;
}
