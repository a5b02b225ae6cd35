// Stand-in for the host platform's logger, over java.util.logging.
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    private Log(String name) {
        logger = Logger.getLogger(name);
    }

    public static Log getLog(Class<?> forClass) {
        return new Log(forClass.getName());
    }

    public void debug(Object message) {
        logger.log(Level.FINE, String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
        logger.log(Level.FINE, String.valueOf(message), t);
    }
}
