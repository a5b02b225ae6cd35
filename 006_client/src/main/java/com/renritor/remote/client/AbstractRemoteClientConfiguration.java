/*
 * Settings shared by remote service clients: the service URL, the source of the access token, an
 * optional session-refresh callback, an optional certificate, an application id and a retry
 * duration. Values are filled through a generic builder whose setters return the concrete builder
 * type, so chained calls keep that type and end with build producing the concrete configuration.
 * Nothing here checks the values; the constructor's annotations mark which may be null.
 */
package com.renritor.remote.client;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Settings of a remote service client.
 */
public abstract class AbstractRemoteClientConfiguration {

    private final String apiUrl;
    private final SMCredentialsProvider credentialsProvider;
    /**
     * May be null; DCAuthInterceptor given a null function returns a 401 reply unchanged instead
     * of retrying.
     */
    private final RefreshSMSessionFunction refreshSMSessionFunction;
    private final String dcCertificate;
    private final String applicationId;
    private final int initRetryRequestDuration;

    protected AbstractRemoteClientConfiguration(@NotNull String apiUrl, @NotNull SMCredentialsProvider credentialsProvider,
                                                @Nullable RefreshSMSessionFunction refreshSMSessionFunction,
                                                @Nullable String dcCertificate, @Nullable String applicationId,
                                                int initRetryRequestDuration) {
        this.apiUrl = apiUrl;
        this.credentialsProvider = credentialsProvider;
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.dcCertificate = dcCertificate;
        this.applicationId = applicationId;
        this.initRetryRequestDuration = initRetryRequestDuration;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public SMCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public RefreshSMSessionFunction getRefreshSMSessionFunction() {
        return refreshSMSessionFunction;
    }

    public String getDcCertificate() {
        return dcCertificate;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getInitRetryRequestDuration() {
        return initRetryRequestDuration;
    }

    /**
     * B is the concrete builder and C the configuration it builds. The self-referencing bound lets
     * each setter return B through getThis, so setApiUrl(...).setDcCertificate(...) still has the
     * subclass type when build is called.
     */
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B, C>, C extends AbstractRemoteClientConfiguration> {
        protected String apiUrl;
        protected SMCredentialsProvider credentialsProvider;
        protected RefreshSMSessionFunction refreshSMSessionFunction;
        protected String dcCertificate;
        protected String applicationId;
        /**
         * An int, so it is 0 when never set, while the reference fields stay null.
         */
        protected int initRetryRequestDuration;

        public B setApiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return getThis();
        }

        public B setCredentialsProvider(SMCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return getThis();
        }

        public B setRefreshSMSessionFunction(RefreshSMSessionFunction refreshSMSessionFunction) {
            this.refreshSMSessionFunction = refreshSMSessionFunction;
            return getThis();
        }

        public B setDcCertificate(String dcCertificate) {
            this.dcCertificate = dcCertificate;
            return getThis();
        }

        public B setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return getThis();
        }

        public B setInitRetryRequestDuration(int initRetryRequestDuration) {
            this.initRetryRequestDuration = initRetryRequestDuration;
            return getThis();
        }

        public abstract C build();

        /**
         * Must return the builder object itself so that every setter in a chain acts on the same
         * instance.
         */
        protected abstract B getThis();
    }
}
