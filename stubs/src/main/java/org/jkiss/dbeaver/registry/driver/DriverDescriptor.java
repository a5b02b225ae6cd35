/* Stand-in for the host platform's org.jkiss.dbeaver.registry.driver.DriverDescriptor: a database driver with its parameters. */
package org.jkiss.dbeaver.registry.driver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class DriverDescriptor implements DBPDriver {

    public static final DriverDescriptor NULL_DRIVER = new DriverDescriptor("NULL", "Not specified");

    private final String id;
    private final String name;
    private final String defaultPort;
    private final Map<String, Object> driverParameters = new LinkedHashMap<>();

    public DriverDescriptor(String id, String name) {
        this(id, name, null);
    }

    public DriverDescriptor(String id, String name, String defaultPort) {
        this.id = id;
        this.name = name;
        this.defaultPort = defaultPort;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The driver's network port, if it has one. */
    @Override
    public String getDefaultPort() {
        return defaultPort;
    }

    /**
     * Always null in this stub, where the host's driver descriptor returns the driver's icon.
     */
    @Override
    public DBPImage getIcon() {
        return null;
    }

    @Override
    public Object getDriverParameter(String name) {
        return driverParameters.get(name);
    }

    public void setDriverParameter(String name, Object value) {
        driverParameters.put(name, value);
    }
}
