/*
 * Singleton that holds five editing tools under keys 1 to 5, lets one of them be current, and
 * passes draw and touch events to it. It also keeps undo and redo history as two stacks of
 * strings. exportEdited either saves the tool's result as a JPEG in the cache directory and pushes
 * its path, or pushes the marker "default" for a step the tool keeps itself. undo and redo move
 * entries between the stacks and return the bitmap to show, or null when the step belongs to the
 * tool. attachView must run before a result is saved, because saving reads the view's context;
 * setTool attaches the chosen tool to that same view.
 */
package com.norderio.screenshot.engine.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public class EditManager {
    /**
     * Holds one tool instance per key, created once for each manager; getTool casts the lookup, so
     * any key other than 1 to 5 gives null.
     */
    private SparseArray tools;
    /**
     * Holds entries taken off by undo; every new history entry empties it.
     */
    private ArrayList redoStack;
    /**
     * Increases before every push, including "default" pushes, so the first cache file is
     * ".2.cache" and numbers can skip. attachView and setOriginalPath do not reset it, so file
     * names keep rising for the life of one manager.
     */
    private long cacheCounter;
    private AbstractGraphicMethod currentTool;
    private String originalPath;
    private static EditManager instance = null;
    private EditPicView view;
    /**
     * Each entry is either the absolute path of a JPEG in the cache directory or the marker
     * "default", which stands for a step the current tool undoes itself.
     */
    private ArrayList undoStack;

    private EditManager() {
        undoStack = new ArrayList();
        redoStack = new ArrayList();
        cacheCounter = 1;
        tools = new SparseArray();
        this.tools.put(1, new CutMethod());
        this.tools.put(2, new TextEditTool());
        this.tools.put(3, new ScribbleGraphic());
        this.tools.put(4, new MosaicTool());
        this.tools.put(5, new PathGraphic());
    }

    public static EditManager getInstance() {
        if (instance == null) {
            synchronized (EditManager.class) {
                if (instance == null) {
                    instance = new EditManager();
                }
            }
        }
        return instance;
    }

    /**
     * A failed save adds no entry and leaves the redo stack as it was.
     */
    private void pushHistory(Bitmap bitmap) {

        ++this.cacheCounter;
        String fileName = "." + this.cacheCounter + ".cache";
        // 添加默认的historyBitmap
        if (bitmap == null) {
            this.undoStack.add("default");
            this.redoStack.clear();
            return;
        }

        // The file name is appended to this path as given, with no separator added.
        String path = PrefsUtil.getCachePath(
                this.view.getContext().getApplicationContext()
        );

        File targetFile = new File(path + fileName);
        // Any leftover file with the same name is deleted before the new save.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        boolean isSuccessful = BitmapUtils.saveJpeg(bitmap, path, fileName);
        // 添加文件路径到栈
        if (isSuccessful) {
            this.undoStack.add(targetFile.getAbsolutePath());
            this.redoStack.clear();
        }
    }

    private AbstractGraphicMethod getTool(int toolId) {
        return (AbstractGraphicMethod)this.tools.get(toolId);
    }

    /**
     * With has_edited true a current tool is required; its result is saved and returned, or null
     * is returned and nothing is recorded when the tool has no result. With false, a "default"
     * step is recorded and null is returned.
     */
    public final Bitmap exportEdited(boolean has_edited) {
        Bitmap image;
        if (has_edited) {
            image = this.currentTool.getResult();
            if (image == null) {
                return null;
            }
            this.pushHistory(image);
        } else {
            image = null;
            this.pushHistory(image);
        }

        return image;
    }

    /**
     * toolId must be 1 to 5, and the tool is attached to whatever view attachView last stored.
     */
    public final void setTool(int toolId) {
        currentTool = this.getTool(toolId);
        currentTool.attach(view);
    }

    public final void draw(Canvas canvas) {
        AbstractGraphicMethod tool = this.currentTool;
        if (tool != null) {
            tool.draw(canvas);
        }
    }

    /**
     * The previous tool is dropped without release; detachTool frees it first.
     */
    public final void attachView(EditPicView editview) {
        this.view = editview;
        this.undoStack.clear();
        this.redoStack.clear();
        this.currentTool = null;
    }

    /**
     * A new picture starts a fresh history.
     */
    public final void setOriginalPath(String path) {
        this.originalPath = path;
        this.undoStack.clear();
        this.redoStack.clear();
    }

    public final boolean onTouchEvent(MotionEvent event) {
        AbstractGraphicMethod tool = this.currentTool;
        return tool != null ? tool.onTouch(event) : false;
    }

    public final AbstractGraphicMethod getCurrentTool() {
        return this.currentTool;
    }

    /**
     * Runs the current tool's attach again on the same view.
     */
    public final void refreshTool() {
        if (this.currentTool != null) {
            this.currentTool.attach(this.view);
        }
    }

    public final void detachTool() {
        if (this.currentTool != null) {
            this.currentTool.release();
        }
        this.currentTool = null;
    }

    /**
     * Clearing instance makes the next getInstance build a new manager with new tools; the stacks
     * of this object are left unchanged.
     */
    public final void release() {
        this.view = null;
        instance = null;
        getTool(1).release();
        getTool(2).release();
        getTool(3).release();
        getTool(4).release();
        getTool(5).release();
    }

    /**
     * The popped entry moves to redo. For a file entry, the bitmap returned is the newest file entry
     * beneath it, or the original image when there is none. A "default" entry is the current
     * tool's own step; with no tool attached it changes nothing.
     */
    public final Bitmap undo() {
        // Example: with the undo stack [A, "default", B], undo moves B to redo, skips the
        // "default" below it and returns A decoded; a second undo pops "default" and calls the
        // tool's own undo.
        Bitmap bitmap;
        if(this.undoStack.size() != 0){
            String path = (String)this.undoStack.get(this.undoStack.size() - 1);
            this.undoStack.remove(this.undoStack.size() - 1);
            this.redoStack.add(path);
            // "default" 记录交由当前工具自行撤销；工具已卸下时（提交之后）无可撤销
            if (path.equals("default")) {
                if (this.currentTool != null) {
                    this.currentTool.undo();
                }
                bitmap = null;
            } else {
                // 其下最近的文件记录即这次合并之前的状态（其间的 "default" 已并入该文件）；没有则还原为原图
                String newTopPath = originalPath;
                for (int i = this.undoStack.size() - 1; i >= 0; i--) {
                    if (!"default".equals(this.undoStack.get(i))) {
                        newTopPath = (String) this.undoStack.get(i);
                        break;
                    }
                }
                bitmap = BitmapUtils.decodeBitmap(newTopPath);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * A file entry holds the image after its step, so it is decoded directly without a search.
     */
    public final Bitmap redo() {
        Bitmap bitmap;
        if (this.redoStack.size() != 0) {
            String path = (String)this.redoStack.get(this.redoStack.size() - 1);
            this.redoStack.remove(this.redoStack.size() - 1);
            this.undoStack.add(path);
            if (path.equals("default")) {
                if (this.currentTool != null) {
                    this.currentTool.redo();
                }
                bitmap = null;
            } else {
                bitmap = BitmapUtils.decodeBitmap(path);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The count includes "default" entries as well as file entries.
     */
    public final int getUndoCount() {
        return this.undoStack.size();
    }

    public final int getRedoCount() {
        return this.redoStack.size();
    }

}
