package com.evtetec.id.android.lightboxinteraction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Establishes a network request to load web page HTML from the back end using a URL.
 */
class DIDWebViewLoadRequest extends Request<DIDWebViewLoadResponse> {

    /**
     * Header names read from the previous load's response.
     */
    private static final String ETAG_KEY = "ETag";
    private static final String LAST_MODIFIED_KEY = "Last-Modified";

    private static final String IF_NONE_MATCH_HEADER_KEY = "If-None-Match";
    private static final String IF_MODIFIED_SINCE_HEADER_KEY = "If-Modified-Since";

    public static final String NOT_MODIFIED = "NOT_MODIFIED";

    /**
     * Must be non-null; getHeaders() reads it on every request.
     */
    private Map<String, String> existingHeaders;
    private Response.Listener<DIDWebViewLoadResponse> listener;

    /**
     * Network request to load HTML data from the network response in the form of a
     * DIDWebViewLoadResponse rather than raw Strings.
     * @param url String location of the place to get the network request from
     * @param existingHeaders Map<String,String> containing all of the headers from the previous
     *                        load that was made of the page
     * @param listener Response.Listener<DIDWebViewLoadResponse> network response for the web pages
     * @param errorListener Response.ErrorListener for failed network responses
     */
    DIDWebViewLoadRequest(
            String url,
            Map<String, String> existingHeaders,
            Response.Listener<DIDWebViewLoadResponse> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.existingHeaders = existingHeaders;
        this.listener = listener;
    }

    /**
     * Creates a parsable network request from the raw network response so the data can be cached
     * and the header information (e.g. ETAG and Last-Modified) can be obtained and stored in
     * DIDWebViewLoadResponse.
     * @param response NetworkResponse raw network data used to create the DIDWebViewLoadResponse
     * @return Successful Response object with the DIDWebViewLoadResponse event
     */
    @Override
    protected Response<DIDWebViewLoadResponse> parseNetworkResponse(NetworkResponse response) {
        String parsed = null;
        try {
            // Decodes with the charset named in the response headers; an unsupported name falls
            // back to the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        } catch (NullPointerException e) {
            // Missing response data leaves the payload null
        }

        // A 304 answer sets notModified, so the response is marked unmodified and the caller can
        // keep the page it already has.
        DIDWebViewLoadResponse loadResponse = new DIDWebViewLoadResponse(response.headers, parsed,
                !response.notModified);

        // A null cache entry means Volley does not store this response in its own cache; freshness
        // comes from the conditional headers instead.
        return Response.success(loadResponse, null);
    }

    /**
     * Sends the successful response to the listener that will be used to populate the WebView.
     * @param response DIDWebViewLoadResponse response containing the page data and any
     *                 modifications that have been made since the last load
     */
    @Override
    protected void deliverResponse(DIDWebViewLoadResponse response) {
        listener.onResponse(response);
    }

    /**
     * Overrides Method for the loading needed to determine if there has been modifications made on
     * the server side since the last load to prevent unnecessary calls and data transfer.
     * @return Map<String,String> containing the HTTP headers that will be sent to the server
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> requiredHeadersForWebViewReuse = new HashMap<>();
        // Example: a previous ETag "v1" is sent back as If-None-Match: "v1", letting the server
        // answer 304.
        if(existingHeaders.get(ETAG_KEY) != null) {
            requiredHeadersForWebViewReuse.put(IF_NONE_MATCH_HEADER_KEY, existingHeaders.get(ETAG_KEY));
        }
        // Last-Modified is echoed as If-Modified-Since; with neither header present the request is
        // unconditional.
        if(existingHeaders.get(LAST_MODIFIED_KEY) != null) {
            requiredHeadersForWebViewReuse.put(IF_MODIFIED_SINCE_HEADER_KEY,
                    existingHeaders.get(LAST_MODIFIED_KEY));
        }
        return requiredHeadersForWebViewReuse;
    }

    /**
     * Overrides the content type to send in the server request.
     * @return String for the content type for the web page load
     */
    @Override
    public String getBodyContentType() {
        return "text/html";
    }

}
