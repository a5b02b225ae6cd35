/* Stand-in for the host platform's org.jkiss.utils.IOUtils: stream helpers. */
package org.jkiss.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        input.transferTo(output);
    }
}
