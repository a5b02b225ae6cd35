package com.renritor.net.auth.azure;

/**
 * Azure credentials of a connection or a Key Vault provider, as stored in the "azure.*" properties.
 */
public class AuthModelAzureCredentials {
    AzureAuthType authType = AzureAuthType.WEB_APPLICATION;
    String clientId;
    String clientSecret;
    String tenantId;
    String clientCertificatePath;
    String clientCertificateValue;
    String clientCertificatePassword;

    public AzureAuthType getAuthType() {
        return authType;
    }
}
