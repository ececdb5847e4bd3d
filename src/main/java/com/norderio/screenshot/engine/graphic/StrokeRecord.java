/*
 * Holds one finished mosaic stroke: its path in bitmap coordinates, its clearing paint and the
 * owning tool.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Paint;
import android.graphics.Path;

// 画线描述类
final class StrokeRecord {
    final MosaicTool owner;
    Path path;
    Paint paint;

    StrokeRecord(MosaicTool mosaicTool, Path path, Paint paint) {
        owner = mosaicTool;
        this.path = path;
        this.paint = paint;
    }
}
