package com.pelnenix.bearing.net.httpclient;

/**
 * What a request gave: its response, or the error that stopped it.
 */
public class CompassHttpResult {
    private final Response result;
    private final Exception error;

    CompassHttpResult(Response result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Response getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    public static class Response {
        private final Object object;

        Response(Object object) {
            this.object = object;
        }

        /** The parsed JSON body: a JSONArray, a JSONObject, or a plain value. */
        public Object getObject() {
            return object;
        }
    }
}
