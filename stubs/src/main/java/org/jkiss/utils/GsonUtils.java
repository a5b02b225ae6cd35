// Stand-in for the host platform's org.jkiss.utils.GsonUtils: the common Gson set-up.
package org.jkiss.utils;

import com.google.gson.GsonBuilder;

public class GsonUtils {

    public static GsonBuilder gsonBuilder() {
        return new GsonBuilder().disableHtmlEscaping();
    }
}
