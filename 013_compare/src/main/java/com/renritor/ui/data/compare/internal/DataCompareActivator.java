/*
 * Keeps the running plugin instance in a static field from start until stop, so getDefault returns
 * it while the bundle is active and null before start or after stop.
 */
package com.renritor.ui.data.compare.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Data compare bundle activator
 */
public class DataCompareActivator extends Plugin {

    private static DataCompareActivator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static DataCompareActivator getDefault() {
        return plugin;
    }
}
