/* Stand-in for the host platform's org.jkiss.dbeaver.Log: writes to java.util.logging under the class name. */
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

    private void log(Level level, Object message, Throwable t) {
        if (message instanceof Throwable && t == null) {
            t = (Throwable) message;
            message = t.getMessage();
        }
        logger.logp(level, logger.getName(), null, String.valueOf(message), t);
    }

    public void debug(Object message) { log(Level.FINE, message, null); }
    public void debug(Object message, Throwable t) { log(Level.FINE, message, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }
    public void warn(Object message) { log(Level.WARNING, message, null); }
    public void warn(Object message, Throwable t) { log(Level.WARNING, message, t); }
    public void error(Object message) { log(Level.SEVERE, message, null); }
    public void error(Object message, Throwable t) { log(Level.SEVERE, message, t); }

    public void warn(Throwable error) {
        log(Level.WARNING, error, null);
    }
}
