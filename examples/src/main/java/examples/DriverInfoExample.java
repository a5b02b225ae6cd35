/*
 * Opens an InfluxDB data source on the server given in the arguments and a MongoDB one on an
 * in-memory mongo-java-server bound in this JVM, and prints the product and driver details that
 * each provider reports. start builds both connection configurations, and print connects each
 * through its provider, prints the information and disconnects. The Mongo server is shut down
 * whether or not its part succeeds.
 */
package examples;

import com.renritor.ee.influxdb.InfluxDataSourceProvider;
import com.renritor.ent.mongodb.MongoDataSourceProvider;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * Driver information of the InfluxDB (003) and MongoDB (005) data sources in the Eclipse runtime, where the driver
 * bundles they read it from are installed: an InfluxDB data source on the given server, a MongoDB one on
 * mongo-java-server in this JVM, both opened through their providers as the host does.
 * Run: WorkbenchExample renritor.examples.driverinfo influxHost influxPort user password("-" for none) database
 */
public class DriverInfoExample implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        DBPConnectionConfiguration influx = new DBPConnectionConfiguration();
        influx.setHostName(args[0]);
        influx.setHostPort(args[1]);
        influx.setUserName(args[2]);
        // The password argument "-" means an empty password.
        influx.setUserPassword(args[3].equals("-") ? "" : args[3]);
        influx.setDatabaseName(args[4]);
        print(new DriverDescriptor("influxdb", "InfluxDB", "8086"), influx, new InfluxDataSourceProvider(), monitor);

        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            DBPConnectionConfiguration mongo = new DBPConnectionConfiguration();
            // Binding to port 0 lets the system pick a free port, which is read back on the next
            // lines for the connection configuration.
            server.bind("127.0.0.1", 0);
            mongo.setHostName("127.0.0.1");
            mongo.setHostPort(String.valueOf(server.getLocalAddress().getPort()));
            mongo.setDatabaseName("shop");
            print(new DriverDescriptor("mongodb", "MongoDB", "27017"), mongo, new MongoDataSourceProvider(), monitor);
        } finally {
            server.shutdownNow();
        }
        return EXIT_OK;
    }

    private static void print(DriverDescriptor driver, DBPConnectionConfiguration cfg, DBPDataSourceProvider provider, VoidProgressMonitor monitor) {
        // A fresh container per call, named after the driver, so the two sources share no state.
        DataSourceDescriptor container = new DataSourceDescriptor(driver.getName(), driver, cfg);
        try {
            DBPDataSourceInfo info = container.connect(monitor, provider).getInfo();
            // Only InfluxDB also prints the database version.
            System.out.println("[example] " + driver.getName() + ": product " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion()
                + ", driver " + info.getDriverName() + " " + info.getDriverVersion()
                + (driver.getId().equals("influxdb") ? ", database version " + info.getDatabaseVersion() : ""));
            // Disconnects only after a successful connect; a connection failure goes straight to
            // the catch block.
            container.disconnect(monitor);
        } catch (Exception e) {
            // Errors are printed rather than thrown, so a failing InfluxDB server still lets the
            // MongoDB part run.
            System.out.println("[example] " + driver.getName() + ": connection error: " + e);
        }
    }

    @Override
    public void stop() {
    }
}
