package com.renritor.net.auth.azure;

/**
 * How the Azure credentials are obtained.
 */
public enum AzureAuthType {
    WEB_APPLICATION("Web application (browser sign-in)", false),
    CLIENT_SECRET("Client secret", true),
    CLIENT_CERTIFICATE("Client certificate", true),
    SESSION_CREDENTIALS("Session credentials", false);

    private final String title;
    private final boolean requiresClientInfo;

    AzureAuthType(String title, boolean requiresClientInfo) {
        this.title = title;
        this.requiresClientInfo = requiresClientInfo;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True when the type needs an application (client) ID and a tenant ID.
     */
    public boolean requiresClientInfo() {
        return requiresClientInfo;
    }
}
