package com.norderio.screenshot.engine.graphic;

/**
 * Callbacks from a tool to its host. CutMethod calls onStart and onStateChanged(true) on every
 * touch, and onEnd on every draw while editing.
 */
public interface GraphicHandler {

    void onStart();

    void onStateChanged(Boolean useIncentiveLimit);

    void onTextChanged(String charSequence);

    void onEnabledChanged(boolean enabled);

    void onEnd();
}
