/*
 * Adapts Volley's HttpStack to OkHttp. Each Volley request becomes an OkHttp request that is
 * executed synchronously on the calling thread. The OkHttp response is then copied into an Apache
 * BasicHttpResponse for Volley to parse. Timeouts come from each request, and the reply body is
 * read fully into memory.
 */
package com.renladex.bike.api.okhttp3;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Volley HTTP stack that sends requests through the shared OkHttpClient. */
public class OkHttp3Stack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // newBuilder shares the base client's connection pool and dispatcher but overrides all
        // three timeouts with Volley's value; a 5000 ms request timeout gives 5000 ms each for
        // connect, read and write.
        int timeout = request.getTimeoutMs();
        OkHttpClient client = OkClient.getIns().getClient().newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // addHeader keeps duplicates, so a name present in both maps is sent twice, with the
        // request's own headers first.
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) builder.addHeader(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) builder.addHeader(e.getKey(), e.getValue());

        switch (request.getMethod()) {
            case Request.Method.GET: builder.get(); break;
            case Request.Method.DELETE: builder.delete(); break;
            case Request.Method.HEAD: builder.head(); break;
            case Request.Method.OPTIONS: builder.method("OPTIONS", null); break;
            case Request.Method.POST: builder.post(body(request)); break;
            case Request.Method.PUT: builder.put(body(request)); break;
            case Request.Method.PATCH: builder.patch(body(request)); break;
            // Any method code not listed above ends here with an exception, including Volley's
            // legacy get-or-post code.
            default: throw new IllegalStateException("Unknown method type " + request.getMethod());
        }

        Response response = client.newCall(builder.build()).execute();
        // The status line always reports HTTP/1.1, whatever protocol OkHttp actually used.
        BasicHttpResponse result = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), response.code(), response.message());
        for (int i = 0; i < response.headers().size(); i++) {
            result.addHeader(response.headers().name(i), response.headers().value(i));
        }
        ResponseBody rb = response.body();
        // bytes() reads and closes the body; a null body becomes an empty entity.
        result.setEntity(new ByteArrayEntity(rb == null ? new byte[0] : rb.bytes()));
        return result;
    }

    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        // A null Volley body is sent as zero bytes, because OkHttp's post, put and patch need a
        // non-null body.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }
}
