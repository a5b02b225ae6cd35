package com.renritor.ee.runtime.core;

import org.jkiss.lm.LMLicenseManager;

/**
 * Licence state of the enterprise product, as the licence manager sees it.
 */
public class DBeaverEnterpriseLM {

    public static boolean hasLicense() {
        return LMLicenseManager.isLicenseValid();
    }
}
