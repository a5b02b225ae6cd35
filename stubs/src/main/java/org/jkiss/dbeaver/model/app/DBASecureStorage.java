// Stand-in for the host platform's secure storage (org.jkiss.dbeaver.model.app.DBASecureStorage):
// where the host keeps secrets (saved passwords, tokens) by key.
package org.jkiss.dbeaver.model.app;

public interface DBASecureStorage {

    String getSecureValue(String key);

    /** A null value removes the key. */
    void setSecureValue(String key, String value);
}
