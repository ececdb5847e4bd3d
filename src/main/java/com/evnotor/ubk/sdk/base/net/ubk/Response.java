package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Encapsulates a parsed response for delivery.
 */
public class Response {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener {
        /**
         * Called when a response is received. */
        public void onResponse(Object response);
    }

    /** Returns a successful response containing the parsed result. */
    public static Response success(Object result, Cache.Entry cacheEntry) {
        return new Response(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static Response error(UbkError error) {
        // Passing null here yields a response whose isSuccess returns true.
        return new Response(error);
    }

    /** Parsed response, or null in the case of error. */
    public final Object result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final UbkError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success depends only on error being null. A success response with a null result still
        // counts as successful.
        return error == null;
    }


    private Response(Object result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(UbkError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
