package cn.pelrito.youtui_template;

/**
 * Declares no methods; distinct from cn.pelrito.ytcore.ShareCallback.
 */
public interface ShareCallback {

}
