/* Stand-in for the host platform's BundlePreferenceStore: the preferences of one bundle, values over
 * defaults, shared by every store of the same bundle (kept in memory for the process). */
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

public class BundlePreferenceStore extends SimplePreferenceStore {
    private static final Map<String, Map<String, String>> DEFAULTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    public BundlePreferenceStore(Bundle bundle) {
        super(DEFAULTS.computeIfAbsent(bundle.getSymbolicName(), k -> new ConcurrentHashMap<>()),
            VALUES.computeIfAbsent(bundle.getSymbolicName(), k -> new ConcurrentHashMap<>()));
    }
}
