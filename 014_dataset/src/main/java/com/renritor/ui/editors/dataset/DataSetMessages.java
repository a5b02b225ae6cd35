/*
 * Holds localized titles and messages for dataset errors and creation. NLS fills each public
 * static field from the same-named key of the bundle below when the class loads.
 */
package com.renritor.ui.editors.dataset;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 */
public final class DataSetMessages extends NLS {
    private static final String BUNDLE_NAME = "com.renritor.ui.editors.dataset.DataSetMessages"; //$NON-NLS-1$

    public static String dataset_connection_error_title;
    public static String dataset_connection_error_message;
    public static String dataset_preparation_error_title;
    public static String dataset_preparation_error_message;
    public static String dataset_create_title;
    public static String dataset_create_error;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, DataSetMessages.class);
    }

    private DataSetMessages() {
    }

}
