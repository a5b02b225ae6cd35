/* Stand-in for the host platform's org.jkiss.dbeaver.model.net.DBWHandlerConfiguration (network handler settings of a connection). */
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBWHandlerConfiguration {

    private final String id;
    private boolean enabled;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public DBWHandlerConfiguration(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() { return id; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public Map<String, String> getProperties() {
        return properties;
    }
}
