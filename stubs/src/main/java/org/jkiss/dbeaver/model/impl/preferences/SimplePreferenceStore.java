/* Stand-in for the host platform's simple preference store: values over defaults, both in given maps. */
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.Map;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class SimplePreferenceStore implements DBPPreferenceStore {
    private final Map<String, String> defaults;
    private final Map<String, String> values;

    public SimplePreferenceStore(Map<String, String> defaults, Map<String, String> values) {
        this.defaults = defaults;
        this.values = values;
    }

    @Override
    public String getString(String name) {
        return values.getOrDefault(name, defaults.getOrDefault(name, ""));
    }

    @Override
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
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
    public void setValue(String name, boolean value) {
        values.put(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, String value) {
        values.put(name, value);
    }

    @Override
    public void setDefault(String name, String value) {
        defaults.put(name, value);
    }
}
