/*
 * Sets default preference values for the data compare plugin in its bundle's preference store.
 * Eclipse calls this through the preference initializer mechanism.
 */
package com.renritor.ui.data.compare.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.utils.PrefUtils;

/**
 * Preference initializer
 */
public class DataComparePreferencesInitializer extends AbstractPreferenceInitializer {

    public DataComparePreferencesInitializer() {
    }

    @Override
    public void initializeDefaultPreferences() {
        DBPPreferenceStore store = new BundlePreferenceStore(DataCompareActivator.getDefault().getBundle());
        // The batch size key gets a default of ten thousand; this sets only the default, not a
        // stored value.
        PrefUtils.setDefaultPreferenceValue(store, "data.compare.batch.size", 10_000);
    }
}
