package com.norderio.screenshot.engine.graphic;

/**
 * What the pen tools report to. It hands their work to the view's GraphicHandler the way the other
 * tools do: a stroke or rectangle being drawn is pending work (onEnd, merged on the next commit),
 * and a finished one, already in the tool's buffer, becomes the shown picture and an undo step
 * (onEnabledChanged(true)).
 */
final class EditState {
    private final EditPicView view;

    EditState(EditPicView view) {
        this.view = view;
    }

    final void notifyEditing() {
        view.getGraphicHandler().onEnd();
    }

    final void setModified(boolean modified) {
        if (modified) {
            view.getGraphicHandler().onEnabledChanged(true);
        }
    }
}
