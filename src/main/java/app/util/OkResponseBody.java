/*
 * Adapts a header set and a given Okio source into an OkHttp ResponseBody. The media type and
 * length are read from the headers on each call, and the body bytes come straight from the source.
 */
package app.util;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.http.OkHeaders;

import okio.BufferedSource;

public final class OkResponseBody extends ResponseBody {

    private final Headers headers;
    private final BufferedSource bodySource;

    public OkResponseBody(Headers headers, BufferedSource body) {
        this.headers = headers;
        this.bodySource = body;
    }

    @Override public MediaType contentType() {
        String contentType = headers.get("Content-Type");
        // A missing Content-Type header gives null rather than a default type.
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override public long contentLength() {
        // Taken from the headers alone, so the source is never read to measure the body.
        return OkHeaders.contentLength(headers);
    }

    @Override public BufferedSource source() {
        return bodySource;
    }
}
