/* Stand-in for the host platform's org.jkiss.dbeaver.utils.HelpUtils: addresses of help pages. */
package org.jkiss.dbeaver.utils;

public class HelpUtils {

    /** The page's address under the help site given by the system property "help.base.url". */
    public static String getHelpExternalReference(String pageId) {
        return System.getProperty("help.base.url", "https://help.example.com/wiki/") + pageId;
    }
}
