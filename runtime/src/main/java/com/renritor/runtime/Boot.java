package com.renritor.runtime;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox like EclipseStarter.main, but exits the JVM with the application's result
 * (EclipseStarter.main forces osgi.noShutdown=true, so the JVM would stay up after the workbench closes).
 */
public final class Boot {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("eclipse.startTime") == null) {
            System.setProperty("eclipse.startTime", Long.toString(System.currentTimeMillis()));
        }
        Object result = EclipseStarter.run(args, null);
        System.exit(result instanceof Integer code ? code : 0);
    }
}
