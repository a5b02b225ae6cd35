/* Stand-in for the host platform's org.jkiss.utils.SecurityUtils. */
package org.jkiss.utils;

import java.util.UUID;

public class SecurityUtils {

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }
}
