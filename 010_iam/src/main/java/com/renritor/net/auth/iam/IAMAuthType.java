package com.renritor.net.auth.iam;

/**
 * Where the AWS credentials of an IAM connection come from.
 */
public enum IAMAuthType {
    /** The SDK's default chain: environment, profile file, instance role. */
    DEFAULT("Default credentials", true, true),
    /** A named profile of the local AWS profile file. */
    PROFILE("AWS profile", true, true),
    /** An access key and secret key stored with the connection. */
    KEY("Access key", false, true);

    private final String title;
    private final boolean supportsSSO;
    private final boolean supportsAssumeRole;

    IAMAuthType(String title, boolean supportsSSO, boolean supportsAssumeRole) {
        this.title = title;
        this.supportsSSO = supportsSSO;
        this.supportsAssumeRole = supportsAssumeRole;
    }

    public String getTitle() {
        return title;
    }

    /** True when the credentials can come from an SSO sign-in through the AWS CLI. */
    public boolean isSupportsSSO() {
        return supportsSSO;
    }

    /** True when a role of another account can be assumed with the credentials. */
    public boolean isSupportsAssumeRole() {
        return supportsAssumeRole;
    }
}
