// Stand-in for the host platform's connection settings (org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration).
package org.jkiss.dbeaver.model.connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.auth.DBAAuthModel;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DBPConnectionConfiguration {

    /** Variables a connection setting may hold as ${name}: name and description. */
    public static final String[][] INTERNAL_CONNECT_VARIABLES = {
        {"host", "Server host"},
        {"port", "Server port"},
        {"server", "Server name"},
        {"database", "Database name"},
        {"user", "User name"},
        {"conName", "Connection name"},
        {"conId", "Connection ID"},
        {"home", "User home folder"},
    };

    private String authModelId;
    private Map<String, String> authProperties;
    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;
    private String userPassword;
    private String url;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> providerProperties = new LinkedHashMap<>();
    private final List<DBWHandlerConfiguration> handlers = new ArrayList<>();

    public DBPConnectionConfiguration() {
    }

    public DBPConnectionConfiguration(DBPConnectionConfiguration info) {
        hostName = info.hostName;
        hostPort = info.hostPort;
        databaseName = info.databaseName;
        userName = info.userName;
        userPassword = info.userPassword;
        url = info.url;
        authModelId = info.authModelId;
        setAuthProperties(info.authProperties);
        properties.putAll(info.properties);
        providerProperties.putAll(info.providerProperties);
        // The copy shares the handler objects with the source, unlike the host platform's class,
        // which copies each handler.
        handlers.addAll(info.handlers);
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Driver properties (connection options). */
    public Map<String, String> getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProviderProperties() {
        return providerProperties;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }

    public String getAuthModelId() {
        return authModelId;
    }

    public void setAuthModelId(String authModelId) {
        this.authModelId = authModelId;
    }

    /** The instance of the auth model this connection uses, from the registered models. */
    public DBAAuthModel<?> getAuthModel() {
        DBPAuthModelDescriptor descriptor = DBWorkbench.getPlatform().getDataSourceProviderRegistry().getAuthModel(authModelId);
        return descriptor == null ? null : descriptor.getInstance();
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public void setAuthProperties(Map<String, String> authProperties) {
        this.authProperties = authProperties == null ? null : new LinkedHashMap<>(authProperties);
    }

    public String getAuthProperty(String name) {
        return authProperties == null ? null : authProperties.get(name);
    }

    public void setAuthProperty(String name, String value) {
        if (authProperties == null) {
            authProperties = new LinkedHashMap<>();
        }
        authProperties.put(name, value);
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
