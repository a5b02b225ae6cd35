/* Stand-in for the host platform's org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration (connection settings). */
package org.jkiss.dbeaver.model.connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;
    private String userPassword;
    private final Map<String, String> providerProperties = new LinkedHashMap<>();
    private final List<DBWHandlerConfiguration> handlers = new ArrayList<>();

    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getHostPort() { return hostPort; }
    public void setHostPort(String hostPort) { this.hostPort = hostPort; }
    public String getDatabaseName() { return databaseName; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserPassword() { return userPassword; }
    public void setUserPassword(String userPassword) { this.userPassword = userPassword; }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }

    public List<DBWHandlerConfiguration> getHandlers() {
        return handlers;
    }

    public DBWHandlerConfiguration getHandler(String id) {
        for (DBWHandlerConfiguration handler : handlers) {
            if (handler.getId().equals(id)) {
                return handler;
            }
        }
        return null;
    }

    public void updateHandler(DBWHandlerConfiguration handler) {
        handlers.removeIf(h -> h.getId().equals(handler.getId()));
        handlers.add(handler);
    }
}
