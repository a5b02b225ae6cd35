/*
 * Starts an in-memory Mongo server for tests and fills a shop database with one orders document
 * and one customers document. It also builds connection configurations and data source containers
 * that point at that server. connect takes the same container and provider path as a real
 * connection and returns the opened MongoDataSource. close stops the server at once.
 */
package com.renritor.ent.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.renritor.ent.mongodb.model.MongoDataSource;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/** An in-memory Mongo server on a free loopback port, with a "shop" database, and connections to it. */
public class MongoTestServer implements AutoCloseable {
    public final MongoServer server = new MongoServer(new MemoryBackend());
    public final int port;

    public MongoTestServer() {
        // Port 0 lets the system pick a free port, which is then read back so configurations can
        // name it.
        server.bind("127.0.0.1", 0);
        port = server.getLocalAddress().getPort();
        // The seeding client is closed before any test connects; only the inserted data remains.
        try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", port))) {
            client.getDatabase("shop").getCollection("orders").insertOne(
                new Document("item", "lamp").append("qty", 2).append("tags", java.util.List.of("home", "light")));
            client.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ada"));
        }
    }

    public DBPConnectionConfiguration configuration() {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName("127.0.0.1");
        cfg.setHostPort(String.valueOf(port));
        cfg.setDatabaseName("shop");
        return cfg;
    }

    public static DataSourceDescriptor container(DBPConnectionConfiguration cfg) {
        return new DataSourceDescriptor("Mongo test", DRIVER, cfg);
    }

    /**
     * Shared driver descriptor for test containers; only its default port is overridden.
     */
    public static final DriverDescriptor DRIVER = new DriverDescriptor("mongodb", "MongoDB") {
        @Override
        public String getDefaultPort() {
            return "27017";
        }
    };

    public MongoDataSource connect() throws DBException {
        return (MongoDataSource) container(configuration()).connect(new VoidProgressMonitor(), new MongoDataSourceProvider());
    }

    @Override
    public void close() {
        server.shutdownNow();
    }
}
