/* Stand-in for the host platform's BundlePreferenceStore: the preferences of one bundle, values over
 * defaults, shared by every store of the same bundle (kept in memory for the process). */
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.osgi.framework.Bundle;

public class BundlePreferenceStore implements DBPPreferenceStore {
    private static final Map<String, Map<String, String>> DEFAULTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    private final Map<String, String> defaults;
    private final Map<String, String> values;

    public BundlePreferenceStore(Bundle bundle) {
        this.defaults = DEFAULTS.computeIfAbsent(bundle.getSymbolicName(), k -> new ConcurrentHashMap<>());
        this.values = VALUES.computeIfAbsent(bundle.getSymbolicName(), k -> new ConcurrentHashMap<>());
    }

    @Override
    public String getString(String name) {
        return values.getOrDefault(name, defaults.getOrDefault(name, ""));
    }

    @Override
    public int getInt(String name) {
        try {
            return Integer.parseInt(getString(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setDefault(String name, String value) {
        defaults.put(name, value);
    }

    @Override
    public void setValue(String name, String value) {
        values.put(name, value);
    }
}
