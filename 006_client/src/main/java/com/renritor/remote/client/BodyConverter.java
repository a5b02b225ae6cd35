/*
 * Turns a request body object into an okhttp RequestBody; JSON, the only constant, writes it with
 * the caller's gson as UTF-8 JSON text.
 */
package com.renritor.remote.client;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * How a request body object is written.
 */
public enum BodyConverter {
    JSON("application/json; charset=utf-8");

    private final MediaType mediaType;

    BodyConverter(String mediaType) {
        this.mediaType = MediaType.get(mediaType);
    }

    public RequestBody convert(Gson gson, Object body) {
        return RequestBody.create(gson.toJson(body), mediaType);
    }
}
