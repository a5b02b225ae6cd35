/*
 * Localized strings for the data compare UI. The static block fills the public string fields from
 * the named resource bundle when the class first loads.
 */
package com.renritor.ui.data.compare.internal;

import org.eclipse.osgi.util.NLS;

public class DataCompareMessages extends NLS {

    public static final String BUNDLE_NAME = "com.renritor.ui.data.compare.internal.DataCompareMessages"; //$NON-NLS-1$

    public static String title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, DataCompareMessages.class);
    }

    /**
     * A private constructor means the class is used only through its static fields.
     */
    private DataCompareMessages() {
    }
}
