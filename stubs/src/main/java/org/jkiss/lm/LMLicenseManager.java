// Stand-in for the host maker's licence manager (org.jkiss.lm.LMLicenseManager). The real one loads and
// validates signed licences; this stand-in keeps the licence path it is given and refuses every licence,
// whatever the path or file.
package org.jkiss.lm;

public class LMLicenseManager {

    private static volatile String licensePath;

    public static void setLicensePath(String path) {
        licensePath = path;
    }

    public static String getLicensePath() {
        return licensePath;
    }

    public static boolean isLicenseValid() {
        return false;
    }
}
