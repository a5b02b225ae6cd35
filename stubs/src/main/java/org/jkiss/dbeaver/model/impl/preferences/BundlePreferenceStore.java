/* Stand-in for the host platform's BundlePreferenceStore: the preferences of one bundle, values over defaults.
 * In the running platform they are the bundle's Eclipse preference nodes (instance over default scope; reading
 * the default node runs the bundle's registered preference initializers); outside it, maps shared by the
 * stores of the same bundle. */
package org.jkiss.dbeaver.model.impl.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;

public class BundlePreferenceStore extends SimplePreferenceStore {
    private static final Map<String, Map<String, String>> DEFAULTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    public BundlePreferenceStore(Bundle bundle) {
        super(preferences(DEFAULTS, bundle, false), preferences(VALUES, bundle, true));
    }

    private static Map<String, String> preferences(Map<String, Map<String, String>> memory, Bundle bundle, boolean instance) {
        if (!Platform.isRunning()) {
            return memory.computeIfAbsent(bundle.getSymbolicName(), k -> new ConcurrentHashMap<>());
        }
        IEclipsePreferences node = (instance ? InstanceScope.INSTANCE : DefaultScope.INSTANCE).getNode(bundle.getSymbolicName());
        return new java.util.AbstractMap<>() {
            @Override
            public String getOrDefault(Object key, String defaultValue) {
                return node.get((String) key, defaultValue);
            }

            @Override
            public String put(String key, String value) {
                node.put(key, value);
                return null;
            }

            @Override
            public java.util.Set<Entry<String, String>> entrySet() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
