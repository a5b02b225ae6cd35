/*
 * Converts Azure credentials to and from the flat "azure.*" auth-property map of a connection, and
 * caches the credentials read from each connection configuration. saveCredentialsToMap writes all
 * seven keys, including null values. loadCredentialsFromMap overlays only the keys that are
 * present. getContextCredentials builds the credentials from the auth properties on first use and
 * caches them. clearAzureCredentialsFromContext drops that entry, so the next read loads the
 * current properties again.
 */
package com.renritor.net.auth.azure;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jkiss.dbeaver.model.auth.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

/**
 * Azure auth models. The credentials of a connection are read from its "azure.*" auth properties
 * once and kept for the connection until its settings change.
 */
public abstract class AuthModelAzureAbstract implements DBAAuthModel<AuthModelAzureCredentials> {

    /**
     * Weak keys let a configuration that nothing else references leave the cache, and the
     * synchronized wrapper makes each call, computeIfAbsent included, run under one lock.
     */
    private static final Map<DBPConnectionConfiguration, AuthModelAzureCredentials> CONTEXT_CREDENTIALS =
        Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Every key is written even when its field is null, so the key stays in the map with a null
     * value instead of being left out.
     */
    public static void saveCredentialsToMap(AuthModelAzureCredentials credentials, Map<String, String> props) {
        props.put("azure.auth-type", credentials.authType.name());
        props.put("azure.client-id", credentials.clientId);
        props.put("azure.client-secret", credentials.clientSecret);
        props.put("azure.tenant-id", credentials.tenantId);
        props.put("azure.client-certificate-path", credentials.clientCertificatePath);
        props.put("azure.client-certificate-value", credentials.clientCertificateValue);
        props.put("azure.client-certificate-password", credentials.clientCertificatePassword);
    }

    /**
     * Overlays the keys present in the map onto the credentials.
     */
    public static void loadCredentialsFromMap(AuthModelAzureCredentials credentials, Map<String, String> props) {
        if (props.containsKey("azure.auth-type")) {
            // The current type is passed to CommonUtils.valueOf as the default for the lookup.
            credentials.authType = CommonUtils.valueOf(AzureAuthType.class, props.get("azure.auth-type"), credentials.authType);
        }
        if (props.containsKey("azure.client-id")) {
            // containsKey, not a null check, decides here and below, so a key that is present with
            // a null value overwrites the field with null.
            credentials.clientId = props.get("azure.client-id");
        }
        if (props.containsKey("azure.client-secret")) {
            credentials.clientSecret = props.get("azure.client-secret");
        }
        if (props.containsKey("azure.tenant-id")) {
            credentials.tenantId = props.get("azure.tenant-id");
        }
        if (props.containsKey("azure.client-certificate-path")) {
            credentials.clientCertificatePath = props.get("azure.client-certificate-path");
        }
        if (props.containsKey("azure.client-certificate-value")) {
            credentials.clientCertificateValue = props.get("azure.client-certificate-value");
        }
        if (props.containsKey("azure.client-certificate-password")) {
            credentials.clientCertificatePassword = props.get("azure.client-certificate-password");
        }
    }

    /**
     * The credentials the connection works with, read from its auth properties on first use.
     */
    public static AuthModelAzureCredentials getContextCredentials(DBPConnectionConfiguration configuration) {
        // Because the lookup and the build run under the map's lock, concurrent first calls for
        // one configuration share a single credentials object, and callers keep getting it until
        // it is cleared.
        return CONTEXT_CREDENTIALS.computeIfAbsent(configuration, cfg -> {
            AuthModelAzureCredentials credentials = new AuthModelAzureCredentials();
            // A configuration with no auth properties gets default credentials: the
            // web-application type with every string null.
            if (cfg.getAuthProperties() != null) {
                loadCredentialsFromMap(credentials, cfg.getAuthProperties());
            }
            return credentials;
        });
    }

    public static void clearAzureCredentialsFromContext(DBPConnectionConfiguration configuration) {
        // Only the cache entry goes; the next getContextCredentials call rereads the
        // configuration's auth properties.
        CONTEXT_CREDENTIALS.remove(configuration);
    }
}
