package com.renritor.ee.influxdb;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Plug-in activator of the InfluxDB support. Images come from this bundle's class path; a missing
 * one gives the missing-image descriptor instead of failing.
 */
public class Activator extends Plugin {

    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageDescriptor.createFromURL(Activator.class.getClassLoader().getResource(path));
    }
}
