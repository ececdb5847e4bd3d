package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Callback interface for delivering parsed responses.
 */
public  interface Response$Listener {
    /**
     * Called when a response is received. */
    public void onResponse(Object response);
}
