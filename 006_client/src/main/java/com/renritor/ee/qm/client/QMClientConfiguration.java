/*
 * Holds the settings QMClient needs: API URL, credentials provider, optional session refresh
 * function, DC certificate, application id and an initial retry duration. Instances come only from
 * the fluent Builder, since the constructor is private.
 */
package com.renritor.ee.qm.client;

import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public class QMClientConfiguration extends AbstractRemoteClientConfiguration {

    private QMClientConfiguration(@NotNull String apiUrl, @NotNull SMCredentialsProvider credentialsProvider,
                                  @Nullable RefreshSMSessionFunction refreshSMSessionFunction,
                                  @Nullable String dcCertificate,
                                  @Nullable String applicationId,
                                  int initRetryRequestDuration) {
        super(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate, applicationId, initRetryRequestDuration);
    }

    /**
     * Each call returns a new, independent builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends AbstractBuilder<Builder, QMClientConfiguration> {

        private Builder() {
        }

        @Override
        public QMClientConfiguration build() {
            // Passes the builder's current values to a new configuration, so setter calls made on
            // the builder afterwards do not change a configuration that was already built.
            return new QMClientConfiguration(apiUrl, credentialsProvider, refreshSMSessionFunction,
                dcCertificate, applicationId, initRetryRequestDuration);
        }

        /**
         * Returning this lets the setters inherited from AbstractBuilder return Builder rather
         * than the base type, which keeps chained calls typed.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
