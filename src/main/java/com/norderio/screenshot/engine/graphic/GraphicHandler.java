package com.norderio.screenshot.engine.graphic;

/**
 * Callbacks from a tool to its host. CutMethod calls hideClipTips and onStateChanged(true) on every
 * touch, and onEnd on every draw while editing.
 */
public interface GraphicHandler {

    void hideClipTips();

    void onStateChanged(Boolean hasClipArea);

    void showWordEditor(String text);

    void onEnabledChanged(boolean enabled);

    void onEnd();
}
