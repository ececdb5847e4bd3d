package com.evnotor.ubk.sdk.base.net.ubk;

import java.util.Map;

public class NetworkResponse {
      /**
       * Creates a new network response.
       * @param statusCode the HTTP status code
       * @param data Response body
       * @param headers Headers returned with this response, or null for none
       * @param notModified True if the server returned a 304 and the data was already in cache
       * @param networkTimeMs Round-trip network time to receive network response
       */
      public NetworkResponse(int statusCode, byte[] data, Map headers, boolean notModified,
          long networkTimeMs) {
          this.statusCode = statusCode;
          this.data = data;
          // This may be null when the response had no headers.
          this.headers = headers;
          this.notModified = notModified;
      }

      /**
       * This is shorthand for a 200 response that is not a 304, with network time 0.
       */
      public NetworkResponse(byte[] data, Map headers) {
          this(200, data, headers, false, 0);
      }

      /** The HTTP status code. */
      public final int statusCode;

      /** Raw data from this response. */
      public final byte[] data;

      /** Response headers. */
      public final Map headers;

      /** True if the server returned a 304 (Not Modified). */
      public final boolean notModified;
}
