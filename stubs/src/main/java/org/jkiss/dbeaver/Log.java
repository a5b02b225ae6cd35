/* Stand-in for the host platform's org.jkiss.dbeaver.Log: a named logger writing to stderr. */
package org.jkiss.dbeaver;

public class Log {
    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    public void debug(Object message) {
        if (Boolean.getBoolean("renritor.debug")) {
            write("DEBUG", message, null);
        }
    }

    public void info(Object message) {
        write("INFO", message, null);
    }

    public void warn(Object message) {
        write("WARN", message, null);
    }

    public void error(Object message) {
        write("ERROR", message, message instanceof Throwable t ? t : null);
    }

    public void error(Object message, Throwable error) {
        write("ERROR", message, error);
    }

    private void write(String level, Object message, Throwable error) {
        System.err.println(level + " [" + name + "] " + message);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
