/*
 * Base for HTTP clients of remote services. Subclasses build a URL with buildEndpointUrl, then
 * call an execute*Request helper. The helper adds query parameters, writes the body as JSON
 * through the shared gson, sends the call on one okhttp client built with the given interceptors,
 * and decodes the reply into the requested type. An error status, an I/O failure or a parse
 * failure becomes a DBException naming the HTTP method and path.
 */
package com.renritor.remote.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.GsonUtils;

/**
 * Base of the clients of remote services: an okhttp client running the given interceptors, JSON through gson.
 * A non-2xx reply, an I/O failure or an unreadable reply becomes a DBException.
 */
public abstract class AbstractRemoteClient {

    private final String apiUrl;
    private final OkHttpClient client;
    /**
     * Protected and not final so a subclass can set a gson with its own type adapters; both body
     * encoding and reply decoding read this field at request time.
     */
    protected Gson gson = GsonUtils.gsonBuilder().create();

    protected AbstractRemoteClient(@NotNull String apiUrl, @NotNull List<? extends Interceptor> interceptors) {
        this.apiUrl = apiUrl;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors are added in list order, and okhttp runs application interceptors in that
        // order around each call.
        interceptors.forEach(builder::addInterceptor);
        client = builder.build();
    }

    /**
     * The API URL followed by the given path segments, each one encoded.
     */
    protected String buildEndpointUrl(String... segments) throws DBException {
        // HttpUrl.parse returns null for text it cannot read as an http or https URL, such as "not
        // a url", hence the explicit check.
        HttpUrl url = HttpUrl.parse(apiUrl);
        if (url == null) {
            throw new DBException("Invalid service URL '" + apiUrl + "'");
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (String segment : segments) {
            // addPathSegment percent-encodes the segment, so a value such as "a/b" stays one
            // segment and becomes "a%2Fb".
            builder.addPathSegment(segment);
        }
        return builder.build().toString();
    }

    protected Request buildPostRequest(@NotNull String url, @NotNull Map<String, ?> queryParams, @Nullable Object body,
                                       @NotNull BodyConverter converter) {
        return buildRequest("POST", url, queryParams, body, converter);
    }

    private Request buildRequest(String method, String url, Map<String, ?> queryParams, Object body, BodyConverter converter) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so url must already be
        // valid, as one from buildEndpointUrl is.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // Each value goes through String.valueOf, so a null value is sent as the text "null" and a
        // number as its decimal form.
        queryParams.forEach((name, value) -> urlBuilder.addQueryParameter(name, String.valueOf(value)));
        return new Request.Builder()
            .url(urlBuilder.build())
            .method(method, converter == null ? null : converter.convert(gson, body))
            .build();
    }

    protected <T> T executeRequest(@NotNull Request request, @NotNull Class<T> resultType) throws DBException {
        return executeRequest(request, (Type) resultType);
    }

    @SuppressWarnings("unchecked")
    protected <T> T executeRequest(@NotNull Request request, @NotNull Type resultType) throws DBException {
        // Only the method and encoded path label the errors; the query string is left out.
        String call = request.method() + " " + request.url().encodedPath();
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so the server's error text reaches the
            // message, e.g. "HTTP 400: Unknown session".
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new DBException("Remote call " + call + " failed: HTTP " + response.code() + (body.isEmpty() ? "" : ": " + body));
            }
            // An empty body gives null for any result type, so callers of an object result must
            // allow null.
            if (resultType == Void.class || body.isEmpty()) {
                return null;
            }
            // A String result is first read as a JSON string literal, which drops quotes and
            // escapes; a body gson cannot read as a string falls back to the raw text.
            if (resultType == String.class) {
                try {
                    return (T) gson.fromJson(body, String.class);
                } catch (JsonSyntaxException e) {
                    return (T) body;
                }
            }
            return gson.fromJson(body, resultType);
        } catch (IOException e) {
            throw new DBException("Remote call " + call + " failed: " + e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new DBException("Remote call " + call + " gave an unreadable reply", e);
        }
    }

    protected <T> T executeGetRequest(@NotNull String url, @NotNull Class<T> resultType) throws DBException {
        return executeRequest(buildRequest("GET", url, Map.of(), null, null), resultType);
    }

    protected <T> T executeGetRequest(@NotNull String url, @NotNull Map<String, ?> queryParams, @NotNull Type resultType) throws DBException {
        return executeRequest(buildRequest("GET", url, queryParams, null, null), resultType);
    }

    protected <T> T executePostRequest(@NotNull String url, @Nullable Object body, @NotNull Class<T> resultType) throws DBException {
        return executePostRequest(url, Map.of(), body, resultType);
    }

    protected <T> T executePostRequest(@NotNull String url, @NotNull Map<String, ?> queryParams, @Nullable Object body,
                                       @NotNull Class<T> resultType) throws DBException {
        return executeRequest(buildPostRequest(url, queryParams, body, BodyConverter.JSON), resultType);
    }

    protected <T> T executePutRequest(@NotNull String url, @NotNull Map<String, ?> queryParams, @Nullable Object body,
                                      @NotNull Class<T> resultType) throws DBException {
        return executeRequest(buildRequest("PUT", url, queryParams, body, BodyConverter.JSON), resultType);
    }

    protected <T> T executeDeleteRequest(@NotNull String url, @NotNull Map<String, ?> queryParams, @Nullable Object body,
                                         @NotNull Class<T> resultType) throws DBException {
        return executeRequest(buildRequest("DELETE", url, queryParams, body, BodyConverter.JSON), resultType);
    }
}
