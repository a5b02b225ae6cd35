/*
 * Window advisor that enforces the enterprise license. After a window opens, it queues a license
 * check on the UI thread and ends the process with code 100 if the check fails or throws.
 * Workbench initializers are skipped while DBeaverEnterpriseLM reports no license, and the
 * enterprise action bar is installed. A nested command-line handler passes a license path to
 * LMLicenseManager.
 */
package com.renritor.ent.application;

import com.renritor.ee.runtime.core.DBeaverEnterpriseLM;
import com.renritor.ee.runtime.ui.DBeaverEnterpriseUI;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.jkiss.dbeaver.core.DBeaverUI;
import org.jkiss.dbeaver.core.application.ApplicationWorkbenchWindowAdvisor;
import org.jkiss.dbeaver.core.application.DBeaverCommandLine;
import org.jkiss.lm.LMLicenseManager;

/**
 * Window advisor which checks the license after the window opens
 * and exits the application if no license is available.
 */
public class EnterpriseWorkbenchWindowAdvisor extends ApplicationWorkbenchWindowAdvisor {

    /**
     * Process exit code used when no license is confirmed.
     */
    private static final int RC_NOT_LICENSED = 100;

    public EnterpriseWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public void postWindowOpen() {

        // The check is queued rather than run inline, so super.postWindowOpen below finishes first
        // and the window's shell exists when the check asks for it.
        DBeaverUI.asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean hasLicense = false;
                try {
                    Shell shell = getWindowConfigurer().getWindow().getShell();
                    hasLicense = DBeaverEnterpriseUI.checkLicense(shell);
                } catch (Throwable e) {
                    DBeaverUI.getInstance().showError("License check", "Error checking license information", e);
                }
                // hasLicense stays false when checkLicense throws, so an error also exits the
                // process once showError returns.
                if (!hasLicense) {
                    System.exit(RC_NOT_LICENSED);
                }
            }
        });

        super.postWindowOpen();
    }

    @Override
    protected boolean isRunWorkbenchInitializers() {
        // Without a license no initializers run; otherwise the base class decides.
        if (!DBeaverEnterpriseLM.hasLicense()) {
            return false;
        }
        return super.isRunWorkbenchInitializers();
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new EnterpriseActionBarAdvisor(configurer);
    }

    ///////////////////////////////////////////////////////////////////////////////

    public static class LicenseParameterHandler implements DBeaverCommandLine.ParameterHandler {

        /**
         * Only the value is used, as the license path; the parameter name is ignored.
         */
        public void handleParameter(String name, String value) {
            LMLicenseManager.setLicensePath(value);
        }
    }

}
