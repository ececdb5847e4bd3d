/*
 * Sends bean-based POST requests through the shared UbkQueue, either blocking for the response
 * text or reporting it through an IHttpResponse callback. Both paths build a CommJsonRequest, copy
 * this instance's header map onto it and add it to the queue, so UbkQueue.init must have run
 * first.
 */
package com.evnotor.ubk.sdk.base.net;

import com.evnotor.ubk.sdk.base.net.ubk.Response;
import com.evnotor.ubk.sdk.base.net.ubk.UbkError;
import com.evnotor.ubk.sdk.base.net.ubk.toolbox.RequestFuture;
import com.evnotor.ubk.sdk.core.bean.BaseRequestHeader;
import com.evnotor.ubk.sdk.util.Logger;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Longest wait for a synchronous call, in milliseconds (15 seconds).
     */
    private static final long TIME_OUT = 15000;

    /**
     * Copied onto each request after its constructor runs, so an entry here replaces the request's
     * own default with the same key.
     */
    private HashMap defaultHeaders = new HashMap();

    /**
     * Posts synchronously: blocks until the response arrives or the timeout passes,
     * and returns null on failure.
     */
    public String post(String url, BaseRequestHeader requestData) {
        // 1 = POST
        return sync(1, url, requestData);
    }

    private String sync(int method, String url, BaseRequestHeader requestData) {
        RequestFuture future = RequestFuture.newFuture();
        // The future is passed as both success and error listener, so whichever callback the queue
        // fires ends the wait.
        CommJsonRequest request = new CommJsonRequest(method, url, requestData, future, future);
        setDefaultHeader(request);
        UbkQueue.getQueue().add(request);
        try {
            // Blocks the calling thread for at most TIME_OUT ms.
            return (String) future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e(TAG, "GET InterruptedException: " + e);
            e.printStackTrace();
            // Sets the interrupt flag again, since catching InterruptedException cleared it, so
            // callers further up can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.e(TAG, "GET ExecutionException: " + e);
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // Reached on interrupt, error or timeout, so null means no response text arrived within 15
        // s.
        return null;
    }

    private void setDefaultHeader(CommJsonRequest request) {
        for (String key : (Set<String>) defaultHeaders.keySet()) {
            request.setDefaultHeader(key, (String) defaultHeaders.get(key));
        }
    }

    public void asynPost(String url, BaseRequestHeader requestData, IHttpResponse response) {
        // 1 = POST
        asyn(1, url, requestData, response);
    }

    private void asyn(int method, String url, BaseRequestHeader requestData, final IHttpResponse response) {
        // The queue calls the Object overload, which forwards to the String overload; that
        // overload skips the callback when response is null.
        CommJsonRequest request = new CommJsonRequest(method, url, requestData, new Response.Listener() {
            @Override
            public void onResponse(Object resp) {
                onResponse((String) resp);
            }

            public void onResponse(String resp) {
                if (response != null) {
                    response.onSuccess(resp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(UbkError error) {
                if (response != null) {
                    // Only the error's message text reaches the caller.
                    response.onFailure(error.getMessage());
                }
            }
        });
        setDefaultHeader(request);
        UbkQueue.getQueue().add(request);
    }

}
