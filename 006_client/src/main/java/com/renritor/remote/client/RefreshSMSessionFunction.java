package com.renritor.remote.client;

import org.jkiss.dbeaver.DBException;

/**
 * Renews the security-manager session, so that the credentials provider gives a fresh access token.
 */
@FunctionalInterface
public interface RefreshSMSessionFunction {
    void refreshSMSession() throws DBException;
}
