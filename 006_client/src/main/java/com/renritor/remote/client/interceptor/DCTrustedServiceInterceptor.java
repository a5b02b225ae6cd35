package com.renritor.remote.client.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

/**
 * Sends the configured certificate (Base64, as a header value cannot hold line breaks) to show the caller is a
 * trusted service. Without a certificate requests pass unchanged.
 */
public class DCTrustedServiceInterceptor implements Interceptor {

    private final String dcCertificate;

    public DCTrustedServiceInterceptor(@Nullable String dcCertificate) {
        this.dcCertificate = dcCertificate;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        if (dcCertificate == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder()
            .header("X-DC-Certificate", Base64.getEncoder().encodeToString(dcCertificate.getBytes(StandardCharsets.UTF_8)))
            .build());
    }
}
