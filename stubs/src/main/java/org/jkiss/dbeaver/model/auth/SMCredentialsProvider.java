// Stand-in for the host platform's org.jkiss.dbeaver.model.auth.SMCredentialsProvider: supplies the current
// security-manager access token of the signed-in user.
package org.jkiss.dbeaver.model.auth;

import org.jkiss.code.Nullable;

public interface SMCredentialsProvider {
    @Nullable
    String getSmAccessToken();
}
