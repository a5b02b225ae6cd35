package com.renritor.net.auth.iam;

import org.jkiss.dbeaver.model.auth.DBAAuthModel;

/**
 * AWS IAM auth models: the connection signs in with AWS credentials.
 */
public abstract class AuthModelIAMAbstract implements DBAAuthModel<Object> {

    /**
     * True when the database also needs a user name (and a region) besides the AWS credentials.
     */
    public boolean supportsDatabaseUser() {
        return true;
    }
}
