package com.renritor.ent.mongodb;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The MongoDB bundle's plug-in class.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.renritor.ent.mongodb";

    /** An image from this bundle's resources (path relative to the bundle root). */
    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
    }
}
