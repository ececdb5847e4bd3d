/*
 * Lets the user brush a pixelated effect onto the editor image. The first draw after init maps the
 * image bounds through the view's image matrix to get displayRect and the screen-to-bitmap scales.
 * The same draw builds sourceBitmap as a fully pixelated copy and fills the overlay mosaicBitmap
 * with the plain image. Touches build a Path in bitmap coordinates, and each draw replays the path
 * in progress and every saved StrokeRecord onto the overlay with a paint that clears it. getResult
 * puts the overlay on top of the pixelated copy, so pixelation shows only along strokes; undo and
 * redo move strokes between two lists and rebuild the overlay.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.norderio.screenshot.R;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.util.LogUtil;

import java.util.ArrayList;

public final class MosaicTool extends AbstractGraphicMethod {
    /**
     * Applied to cursorPaint in init; being static, the value is shared by every instance.
     */
    public static int strokeWidth = 3;
    /**
     * Set to 15 in the static block; used by the constructor and by brush level 1.
     */
    public static int defaultBrushSize;
    /**
     * Smallest block edge, in bitmap pixels, that pixelate will use.
     */
    private int mosaicSize;
    /**
     * Used both as the stroke width on the bitmap-sized overlay and as the cursor radius on the
     * screen canvas.
     */
    private int brushSize;
    private Paint currentPaint, cursorPaint, cursorStrokePaint;
    private ArrayList strokes, undoneStrokes;
    private Path currentPath;
    private Bitmap sourceBitmap, mosaicBitmap;
    /**
     * scaleX and scaleY are bitmap pixels per screen pixel inside displayRect.
     */
    private float lastX, lastY, touchX, touchY, scaleX, scaleY;
    /**
     * needsRefresh is set on each touch down and cleared by the next draw; drawing is true while a
     * finger is down and makes draw show the cursor.
     */
    private boolean needsInit, needsRefresh, drawing, hasStroke;
    private RectF imageRect, displayRect;
    private Matrix imageMatrix;
    private Canvas mosaicCanvas;

    /**
     * Example: displayRect.left 40, scaleX 2, touch x 140 gives (140 - 40) * 2 = 200 in the
     * bitmap.
     */
    private float toBitmapX(float x) {
        return (x - displayRect.left) * scaleX;
    }

    private float toBitmapY(float y) {
        return (y - displayRect.top) * scaleY;
    }

    /**
     * Copies every pixel and fills each pixelSize block of the target rect with that block's
     * centre pixel. It returns a new bitmap, or null for a null, empty or recycled bitmap or when
     * allocation runs out of memory. A null rect means the whole bitmap; an empty rect that is
     * passed in is set to the full bounds in place.
     */
    private Bitmap pixelate(Bitmap bitmap, final RectF rect, int pixelSize) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap
                .isRecycled()) {
            return null;
        }
        if (pixelSize < mosaicSize) {
            pixelSize = mosaicSize;
        }
        RectF targetRect = rect;
        if (targetRect == null) {
            targetRect = new RectF();
        }
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        if (targetRect.isEmpty()) {
            targetRect.set(0, 0, bmpWidth, bmpHeight);
        }
        final float rectWidth = targetRect.width();
        final float rectHeight = targetRect.height();
        int[] pixels = new int[bmpWidth * bmpHeight];
        bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        // Counts round up so partial blocks are covered: a height of 100 with pixelSize 15 gives
        // 6.67, so 7 rows, and the last row starts at 90 and is clipped by fillBlock.
        int rows = (int) Math.ceil(rectHeight / pixelSize);
        int cols = (int) Math.ceil(rectWidth / pixelSize);
        int startX, startY;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                startX = (int) targetRect.left + j * pixelSize;
                startY = (int) targetRect.top + i * pixelSize;
                fillBlock(pixels, startX, startY, pixelSize, bmpWidth, bmpHeight);
            }
        }
        Bitmap mosaicBitmap = null;
        try {
            mosaicBitmap = Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Config.ARGB_8888);
        } catch (OutOfMemoryError outofmemoryerror) {
            // A null return makes draw exit before clearing needsInit, so the next draw tries
            // again.
            mosaicBitmap = null;
        }
        return mosaicBitmap;
    }


    /**
     * Draws the overlay over the base into a new bitmap the size of the base. On OutOfMemoryError
     * it retries once, then shows a toast and returns null. The toast needs getGraphicHandler to be
     * an EditPicActivity.
     */
    private Bitmap composite(Bitmap baseBitmap, Bitmap overlayBitmap) {
        if (baseBitmap == null) {
            return null;
        }

        int w = baseBitmap.getWidth(), h = baseBitmap.getHeight();

        Bitmap newBitmap = null;

        try {
            newBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // 内存不够时先触发垃圾回收再重试
            System.gc();
            try {
                newBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            } catch (OutOfMemoryError outofmemoryexception) {
                // 如果还是不够，用Toast提示用户
                Toast.makeText(((EditPicActivity)editorView.getGraphicHandler()),
                        R.string.memory_not_enougth_macaic, Toast.LENGTH_LONG).show();
                return null;
            }
        }

        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(baseBitmap, 0, 0, null);
        // The overlay is drawn second, so its opaque pixels hide the base and the pixels cleared
        // by strokes let the base show.
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return newBitmap;
    }

    /**
     * Rebuilds the overlay buffer as a copy of the given bitmap; strokes are replayed onto it in
     * draw. Only Exception is caught, so an OutOfMemoryError passes through. On an Exception the
     * old buffer is kept.
     */
    private void prepareBuffer(Bitmap bitmap) {
        try {
            // The buffer is sized to the view's image bitmap, not to the argument, and the
            // argument is drawn at its top-left corner.
            mosaicBitmap = Bitmap.createBitmap(editorView.getImageBitmap().getWidth()
                    , editorView.getImageBitmap().getHeight(), Config.ARGB_8888);
        } catch (Exception e) {
            // 创建失败时保留原有缓冲
        }
        if (mosaicBitmap != null) {
            // A new canvas is bound so later stroke replays land in the new buffer.
            mosaicCanvas = new Canvas();
            mosaicCanvas.setBitmap(mosaicBitmap);
            mosaicCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Clears stroke history and makes draw rebuild the geometry, the pixelated copy and the
     * overlay.
     */
    @Override
    public final void init() {
        // init must run before draw or onTouch, because displayRect and the cursor paints are
        // created here.
        displayRect = new RectF();
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeJoin(Join.ROUND);
        cursorPaint.setStrokeCap(Cap.ROUND);
        cursorPaint.setStrokeWidth(strokeWidth);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setAlpha(70);
        cursorStrokePaint = new Paint();
        cursorStrokePaint.setAntiAlias(true);
        cursorStrokePaint.setStyle(Style.STROKE);
        cursorStrokePaint.setStrokeJoin(Join.ROUND);
        cursorStrokePaint.setStrokeCap(Cap.ROUND);
        cursorStrokePaint.setStrokeWidth(2.0f);
        cursorStrokePaint.setColor(Color.WHITE);
        // Strokes recorded against an earlier image are dropped together with the redo list.
        strokes.clear();
        undoneStrokes.clear();
        needsInit = true;
    }

    /**
     * Levels 1 to 4 set brush width and block size together, from default/15 up to 40/30; any
     * other level keeps both. A new block size takes effect only when pixelate runs again, which
     * is on the first draw after init.
     */
    public final void setBrushLevel(final int brushLevel) {
        switch (brushLevel) {
            case 1:
                this.brushSize = defaultBrushSize;
                mosaicSize = 15;
                break;
            case 2:
                this.brushSize = 20;
                mosaicSize = 20;
                break;
            case 3:
                this.brushSize = 30;
                mosaicSize = 25;
                break;
            case 4:
                this.brushSize = 40;
                mosaicSize = 30;
                break;
            default:
                break;
        }
    }

    @Override
    public final void draw(final Canvas canvas) {
        if (needsInit) {
            // Example: an image 1080 pixels wide shown 540 pixels wide gives scaleX 2.
            imageMatrix = editorView.getImageMatrix();
            imageRect = new RectF(0, 0, editorView.getImageBitmap().getWidth(), editorView.getImageBitmap()
                    .getHeight());
            imageMatrix.mapRect(displayRect, imageRect);
            // The mapped rect is shifted right and down by the view's bottom padding value;
            // TextEditTool applies the same shift.
            int paddingBottom = editorView.getPaddingBottom();
            displayRect.set(displayRect.left + paddingBottom, displayRect.top + paddingBottom
                    , displayRect.right + paddingBottom, displayRect.bottom + paddingBottom);
            scaleX = (float) editorView.getImageBitmap().getWidth()
                    / (displayRect.right - displayRect.left);
            scaleY = (float) editorView.getImageBitmap().getHeight()
                    / (displayRect.bottom - displayRect.top);

            // The previous pixelated copy is recycled before it is replaced.
            BitmapUtils.recycleBitmap(sourceBitmap);
            sourceBitmap = pixelate(editorView.getImageBitmap(), imageRect, mosaicSize);
            if (sourceBitmap == null) {
                return;
            }
            // The overlay starts over from the current image too, so an overlay of an earlier
            // image is never drawn, and a result asked for before any stroke is the image itself.
            prepareBuffer(editorView.getImageBitmap());
            needsInit = false;
        }

        // Runs once after each touch down: the overlay is rebuilt from the image the view shows at
        // that moment, then the view's image is set to the pixelated copy and the handler's onEnd
        // is called.
        if (needsRefresh) {
            prepareBuffer(editorView.getImageBitmap());
            editorView.setImageBitmap(sourceBitmap);
            editorView.getGraphicHandler().onEnd();
            needsRefresh = false;
        }

        if (sourceBitmap == null || mosaicBitmap == null || mosaicBitmap.isRecycled()) {
            return;
        }
        // Drawing the same path again with this paint only clears pixels already cleared, so
        // replaying every stroke on each frame leaves earlier results unchanged.
        if (currentPath != null) {
            mosaicCanvas.drawPath(currentPath, currentPaint);
        }

        // 依次绘制所有保存的笔画，strokes中存入的元素均为StrokeRecord
        for (Object strokeObject : strokes) {
            StrokeRecord currentRecord = (StrokeRecord) strokeObject;
            LogUtil.log("MacaicMethod", "paint pathlist");
            mosaicCanvas.drawPath(currentRecord.path, currentRecord.paint);
        }
        // The whole overlay is scaled into displayRect on screen.
        Rect srcRect = new Rect(0, 0, editorView.getImageBitmap().getWidth(), editorView.getImageBitmap().getHeight());
        canvas.drawBitmap(mosaicBitmap, srcRect, displayRect, null);
        if (drawing) {
            // The cursor is drawn in screen coordinates at the clamped touch point, as a
            // translucent fill with a white outline.
            canvas.drawCircle(touchX, touchY, brushSize, cursorPaint);
            canvas.drawCircle(touchX, touchY, brushSize, cursorStrokePaint);
        }
    }

    @Override
    public final boolean onTouch(final MotionEvent event) {
        float x = event.getX(), y = event.getY();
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
        touchX = x;
        touchY = y;
        float bitmapX, bitmapY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                bitmapX = toBitmapX(x);
                bitmapY = toBitmapY(y);
                lastX = bitmapX;
                lastY = bitmapY;
                currentPath = new Path();
                currentPath.moveTo(bitmapX, bitmapY);

                currentPaint = new Paint();
                // With DST_IN the overlay keeps its colour times this paint's alpha, and an alpha
                // of 0 makes every pixel under the stroke transparent.
                currentPaint.setAlpha(0);
                currentPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                currentPaint.setAntiAlias(true);
                currentPaint.setDither(true);
                currentPaint.setStrokeWidth(brushSize);
                currentPaint.setStyle(Style.STROKE);
                currentPaint.setStrokeJoin(Join.ROUND);
                currentPaint.setStrokeCap(Cap.ROUND);
                currentPaint.setStrokeWidth(brushSize);
                needsRefresh = true;
                break;
            case MotionEvent.ACTION_MOVE:
                bitmapX = toBitmapX(x);
                bitmapY = toBitmapY(y);
                float dx = Math.abs(bitmapX - lastX);
                float dy = Math.abs(lastY - bitmapY);
                // 移动距离达到4像素时用二次曲线连接到中点
                if (dx >= 4.0f || dy >= 4.0f) {
                    currentPath.quadTo(lastX, lastY, (lastX + bitmapX) / 2.0f
                            , (lastY + bitmapY) / 2.0f);
                    lastX = bitmapX;
                    lastY = bitmapY;
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The path is stored in bitmap coordinates, so replaying it later does not depend
                // on the screen mapping.
                strokes.add(new StrokeRecord(this, currentPath, currentPaint));
                // A new stroke empties the redo list.
                undoneStrokes.clear();
                currentPath = null;
                editorView.getGraphicHandler().onEnabledChanged(false);
                hasStroke = true;
                break;
            default:
                break;
        }
        editorView.invalidate();

        return true;
    }

    @Override
    public final Bitmap getResult() {
        Bitmap compositeBitmap = composite(sourceBitmap, mosaicBitmap);
        return compositeBitmap == null ? mosaicBitmap : compositeBitmap;
    }

    /**
     * Both end bounds are inclusive and are clamped to the last index. Example: bmpWidth 100,
     * startX 90, pixelSize 15 gives endX 105, clamped to 99, and a centre of 97. A block starting
     * at 0 fills columns 0 to 15, so it overlaps the next block by one column, and the later block
     * wins.
     */
    private static void fillBlock(int[] pixels, int startX, int startY, int pixelSize, int bmpWidth,
                                  int bmpHeight) {
        // 结束的x边界
        int endX = startX + pixelSize;
        int endY = startY + pixelSize;

        int maxEndx = bmpWidth - 1;
        int maxEndy = bmpHeight - 1;
        if (endX > maxEndx) {
            endX = maxEndx;
        }
        if (endY > maxEndy) {
            endY = maxEndy;
        }

        int middleX = startX + pixelSize / 2;
        int middleY = startY + pixelSize / 2;
        if (middleY > maxEndy) {
            middleY = maxEndy;
        }
        if (middleX > maxEndx) {
            middleX = maxEndx;
        }

        // 获得该块的中心点像素值
        int color = pixels[middleY * bmpWidth + middleX];
        for (int i = startY; i <= endY; i++) {
            for (int j = startX; j <= endX; j++) {
                pixels[i * bmpWidth + j] = color;
            }
        }
    }

    @Override
    public final void release() {
        // Frees both bitmaps but keeps the stroke lists.
        BitmapUtils.recycleBitmap(sourceBitmap);
        BitmapUtils.recycleBitmap(mosaicBitmap);
        mosaicCanvas = null;
    }

    @Override
    public final boolean undo() {
        LogUtil.log("MacaicMethod", "unDo");
        if (strokes.size() != 0) {
            StrokeRecord record = (StrokeRecord) strokes.get(strokes.size() - 1);
            strokes.remove(strokes.size() - 1);
            undoneStrokes.add(record);
        }
        prepareBuffer(editorView.getImageBitmap());
        editorView.invalidate();
        return true;
    }

    @Override
    public final boolean redo() {
        if (undoneStrokes.size() != 0) {
            StrokeRecord record = (StrokeRecord) undoneStrokes.get(undoneStrokes.size() - 1);
            undoneStrokes.remove(undoneStrokes.size() - 1);
            strokes.add(record);
        }
        prepareBuffer(editorView.getImageBitmap());
        editorView.invalidate();
        return true;
    }

    public MosaicTool() {
        // These stay null until init and the first draw create them.
        imageMatrix = null;
        imageRect = null;
        displayRect = null;
        strokes = new ArrayList();
        undoneStrokes = new ArrayList();
        brushSize = MosaicTool.defaultBrushSize;
        mosaicSize = 15;
        needsInit = true;
        needsRefresh = false;
        drawing = false;
        hasStroke = false;
    }

    static {
        defaultBrushSize = 15;
    }
}
