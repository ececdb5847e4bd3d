/*
 * Builds an HTTP request for the ubk request queue that sends a JSON body and passes the response
 * text to a listener. Either constructor puts gzip Accept-Encoding and a JSON Content-Type into a
 * header map. getHeaders returns that map, and getBody reads its Content-Type to choose the body:
 * the URL-encoded type uses the base class, the JSON type serializes the request bean or sends the
 * query string, and any other type sends the query string. parseNetworkResponse turns the raw
 * bytes into a string, unzipping gzip bodies first, and deliverResponse passes that string to the
 * listener.
 */
package com.evnotor.ubk.sdk.base.net;

import android.text.TextUtils;

import com.evnotor.ubk.sdk.base.net.ubk.NetworkResponse;
import com.evnotor.ubk.sdk.base.net.ubk.Request;
import com.evnotor.ubk.sdk.base.net.ubk.Response;
import com.evnotor.ubk.sdk.base.net.ubk.toolbox.HttpHeaderParser;
import com.evnotor.ubk.sdk.core.bean.BaseRequestHeader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class CommJsonRequest extends Request {
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Headers sent with the request. setDefaultHeader adds or replaces an entry, so a later call
     * with the same key wins, and getBody reads Content-Type from here.
     */
    private HashMap defaultHeaders = new HashMap();
    /**
     * Set only by the bean constructor; when null, the body comes from the query string and the
     * params come from the base class.
     */
    private BaseRequestHeader mRequestData;
    public static final String JSON_PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    public static final String URL_PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);
    private Response.Listener mListener;
    /**
     * Set only by the string constructor.
     */
    private String mQueryString;

    public CommJsonRequest(int method, String url, BaseRequestHeader requestData, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mRequestData = requestData;
        setDefaultHeader("Accept-Encoding", "gzip");
        setDefaultHeader("Content-Type", JSON_PROTOCOL_CONTENT_TYPE);
    }

    public CommJsonRequest(int method, String url, String queryString, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        mQueryString = queryString;
        setDefaultHeader("Accept-Encoding", "gzip");
        setDefaultHeader("Content-Type", JSON_PROTOCOL_CONTENT_TYPE);
    }

    /**
     * 获得gzip原始字符串
     */
    private String getRealString(byte[] data) {
        boolean isGzip = false;
        // Gzip data starts with the bytes 0x1f 0x8b. Any other body, including plain JSON, is read
        // as-is, as is a body shorter than two bytes.
        if (data.length > 1 && getShort(data) == 0x1f8b) {
            isGzip = true;
        }
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = new ByteArrayInputStream(data);
            if (isGzip) {
                // 解压缩
                in = new GZIPInputStream(in);
            }
            // readLine strips line endings and the loop appends lines with no separator, so a
            // multi-line body comes back as one line; 1000 is the reader's buffer size in chars.
            BufferedReader br = new BufferedReader(new InputStreamReader(in), 1000);
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private int getShort(byte[] data) {
        // Packs the first two bytes big-endian and masks the second so it stays unsigned: 0x1f,
        // 0x8b gives 0x1f00 | 0x8b = 0x1f8b. A first byte of 0x80 or above sign-extends to a
        // negative int, which cannot match.
        return (data[0] << 8) | (data[1] & 0xff);
    }


    @Override
    protected void deliverResponse(Object response) {
        // The base class hands over an Object; the cast expects the String that
        // parseNetworkResponse produced.
        deliverResponse((String) response);
    }

    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        byte[] body;
        String contentType = (String) defaultHeaders.get("Content-Type");
        // The match is on the exact string, so only the two constants above select the first two
        // branches; any other Content-Type set through setDefaultHeader falls to the last branch.
        if (contentType.equals(URL_PROTOCOL_CONTENT_TYPE)) {
            body = super.getBody();
        } else if (contentType.equals(JSON_PROTOCOL_CONTENT_TYPE)) {
            try {
                // A request built with a query string sends it, as mRequestData is then null.
                body = (mRequestData != null ? mRequestData.toJson() : mQueryString).getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                body = super.getBody();
            }
        } else {
            try {
                body = mQueryString.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                body = mQueryString.getBytes();
            }
        }
        return body;
    }

    @Override
    public Map getHeaders() {
        return defaultHeaders;
    }

    @Override
    protected Map getParams() {
        // Null mRequestData uses the base class. Otherwise entries with null or empty values are
        // dropped and the rest go into a TreeMap with sorted keys, so {b=2, a=1, c=""} becomes
        // {a=1, b=2}; a bean whose params are null yields null.
        Map result = null;
        if (mRequestData == null) {
            result = super.getParams();
        } else {
            Map params = mRequestData.getParams();
            if (params != null) {
                result = new TreeMap();
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String str = getRealString(response.data);
        // Cache metadata is parsed from the response headers.
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    public void setDefaultHeader(String key, String value) {
        defaultHeaders.put(key, value);
    }
}
