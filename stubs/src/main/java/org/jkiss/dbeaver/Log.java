// Stand-in for the host platform's logger (org.jkiss.dbeaver.Log): writes to java.util.logging.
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

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public void debug(String message, Throwable error) {
        logger.log(Level.FINE, message, error);
    }

    public void warn(Throwable error) {
        logger.log(Level.WARNING, String.valueOf(error), error);
    }

    public void warn(String message, Throwable error) {
        logger.log(Level.WARNING, message, error);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    public void error(Throwable error) {
        logger.log(Level.SEVERE, String.valueOf(error), error);
    public void debug(Object message) {
        if (message instanceof Throwable) {
            logger.log(Level.FINE, ((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.fine(String.valueOf(message));
        }
    }

    public void error(String message) {
        logger.severe(message);
    }
}
