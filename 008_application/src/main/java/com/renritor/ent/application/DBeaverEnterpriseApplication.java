/*
 * Enterprise entry point that swaps in enterprise versions of the workbench advisor and secure
 * storage. The advisor made here leads on to the enterprise window and action bar advisors.
 */
package com.renritor.ent.application;

import com.renritor.ee.runtime.core.EnterpriseSecureStorage;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.core.application.ApplicationWorkbenchAdvisor;
import org.jkiss.dbeaver.core.application.DBeaverApplication;
import org.jkiss.dbeaver.model.app.DBASecureStorage;

/**
 * DBeaver Enterprise Application
 */
public class DBeaverEnterpriseApplication extends DBeaverApplication {

    private DBASecureStorage eeSecureStorage;

    @NotNull
    @Override
    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new EnterpriseWorkbenchAdvisor();
    }

    @Override
    @NotNull
    public DBASecureStorage getSecureStorage() {
        // Storage is created lazily on the first request, and the same instance is returned
        // afterwards.
        if (eeSecureStorage == null) {
            eeSecureStorage = new EnterpriseSecureStorage();
        }
        return eeSecureStorage;
    }
}
