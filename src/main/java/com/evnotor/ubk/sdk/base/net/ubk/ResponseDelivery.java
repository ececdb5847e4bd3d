package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Interface for delivering parsed responses.
 */
public interface ResponseDelivery {
    /**
     * Delivers a parsed response for the given request.
     */
    public void postResponse(Request request, Response response);

    /**
     * Delivers a parsed response for the given request. The provided
     * Runnable will be executed after delivery.
     */
    public void postResponse(Request request, Response response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    public void postError(Request request, UbkError error);
}
