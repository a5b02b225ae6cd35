/* Stand-in for the host platform's org.jkiss.dbeaver.Log: a logger over java.util.logging. */
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    private Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    public void warn(String message, Throwable error) {
        logger.log(Level.WARNING, message, error);
    }
}
