/*
 * Holds the Azure credentials and vault name of a parameters provider and decides whether they are
 * enough to use. valid() rejects an empty vault name or missing credentials. It then writes the
 * credentials through saveCredentialsToMap and checks the resulting "azure.*" entries against what
 * the auth type needs.
 */
package com.renritor.net.auth.azure.parameters;

import com.renritor.net.auth.azure.AuthModelAzureAbstract;
import com.renritor.net.auth.azure.AuthModelAzureCredentials;
import com.renritor.net.auth.azure.AzureAuthType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.utils.CommonUtils;

/**
 * Settings of a parameters provider that reads connection parameters from an Azure Key Vault.
 */
public class AzureKeyVaultParametersProviderConfiguration {
    private AuthModelAzureCredentials credentials;
    private String vaultName;

    public AuthModelAzureCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(AuthModelAzureCredentials credentials) {
        this.credentials = credentials;
    }

    public String getVaultName() {
        return vaultName;
    }

    public void setVaultName(String vaultName) {
        this.vaultName = vaultName;
    }

    /**
     * A vault name and credentials that hold what their type needs.
     */
    public boolean valid() {
        if (CommonUtils.isEmpty(vaultName) || credentials == null) {
            return false;
        }
        Map<String, String> props = new LinkedHashMap<>();
        // The credential fields are package-private to the azure package, so they are read back
        // through the same property map that connections use.
        AuthModelAzureAbstract.saveCredentialsToMap(credentials, props);
        AzureAuthType authType = credentials.getAuthType();
        // For example, CLIENT_SECRET with client ID "app" but an empty tenant ID fails here before
        // the secret is checked; WEB_APPLICATION and SESSION_CREDENTIALS skip this check.
        if (authType.requiresClientInfo() &&
            (CommonUtils.isEmpty(props.get("azure.client-id")) || CommonUtils.isEmpty(props.get("azure.tenant-id")))) {
            return false;
        }
        switch (authType) {
            case CLIENT_SECRET:
                return CommonUtils.isNotEmpty(props.get("azure.client-secret"));
            case CLIENT_CERTIFICATE:
                // Either a certificate file path or inline certificate content is enough.
                return CommonUtils.isNotEmpty(props.get("azure.client-certificate-path")) ||
                    CommonUtils.isNotEmpty(props.get("azure.client-certificate-value"));
            // The types that need no secret or certificate pass once the vault name, and for
            // client types the IDs, are present.
            default:
                return true;
        }
    }
}
