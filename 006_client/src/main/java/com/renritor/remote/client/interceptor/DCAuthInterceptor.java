/*
 * Each send rebuilds the request with the token read at that moment, so a token renewed by the
 * refresh callback is used by the retry without building a new client.
 */
package com.renritor.remote.client.interceptor;

import com.renritor.remote.client.RefreshSMSessionFunction;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Sends the access token of the credentials provider as a bearer token. When the service answers 401, the
 * session is refreshed once and the request is sent again with the new token.
 */
public class DCAuthInterceptor implements Interceptor {

    private final RefreshSMSessionFunction refreshSMSessionFunction;
    private final SMCredentialsProvider credentialsProvider;

    public DCAuthInterceptor(@Nullable RefreshSMSessionFunction refreshSMSessionFunction, @NotNull SMCredentialsProvider credentialsProvider) {
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.credentialsProvider = credentialsProvider;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Response response = chain.proceed(withToken(chain.request()));
        // Any status other than 401, or a missing callback, returns the first reply as it is. A
        // second 401 after the refresh is also returned, so each request refreshes at most once.
        if (response.code() != 401 || refreshSMSessionFunction == null) {
            return response;
        }
        // The first response is closed before proceeding again so that its connection is released.
        response.close();
        try {
            refreshSMSessionFunction.refreshSMSession();
        } catch (DBException e) {
            // intercept may only throw IOException, so the DBException is wrapped;
            // AbstractRemoteClient turns it back into a DBException.
            throw new IOException("Session refresh failed: " + e.getMessage(), e);
        }
        return chain.proceed(withToken(chain.request()));
    }

    private Request withToken(Request request) {
        String token = credentialsProvider.getSmAccessToken();
        // Without a token the request goes out with no Authorization header.
        return token == null ? request : request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
