/*
 * Tests the Mongo data source against one in-memory server, started before all tests and stopped
 * after them. Each test opens its own connection through MongoTestServer and shuts it down in a
 * finally block, so a failed assertion does not leave it open. The checks cover browsing databases
 * and collections, refreshing after a change made directly on the server, the error for an
 * unreachable port, and how createClient applies connection settings.
 */
package com.renritor.ent.mongodb;

import static org.junit.jupiter.api.Assertions.*;

import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.renritor.ent.mongodb.model.MGCollection;
import com.renritor.ent.mongodb.model.MGDatabase;
import com.renritor.ent.mongodb.model.MongoDataSource;

import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MongoDataSourceTest {
    static MongoTestServer server;
    static final VoidProgressMonitor monitor = new VoidProgressMonitor();

    @BeforeAll
    static void start() {
        server = new MongoTestServer();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void connectListsDatabasesCollectionsAndServerVersion() throws DBException {
        MongoDataSource ds = server.connect();
        try {
            assertTrue(ds.getDatabases().stream().map(MGDatabase::getName).collect(Collectors.toList()).contains("shop"));
            // The default object is the database named in the configuration, shop.
            MGDatabase shop = ds.getDefaultObject();
            assertEquals("shop", shop.getName());
            // Names are sorted so the check does not depend on the order in which the server lists
            // collections.
            List<String> collections = shop.getCollections(monitor).stream().map(MGCollection::getName).sorted().collect(Collectors.toList());
            assertEquals(List.of("customers", "orders"), collections);
            MGCollection orders = shop.getChild(monitor, "orders");
            assertEquals("document", orders.getAttributes().get(0).getName());
            // MongoTestServer inserts exactly one document into orders.
            assertEquals(1, orders.getDocumentCount());
            String version = ds.getExecutionContext().getBuildInfo().getString("version");
            // The product version must equal the version string in the buildInfo reply read at
            // connect time.
            assertEquals(version, ds.getInfo().getDatabaseProductVersion());
            assertEquals(ds.getInfo().getDatabaseVersion(), ds.getServerVersion());
        } finally {
            ds.shutdown(monitor);
        }
    }

    @Test
    void refreshShowsDatabaseCreatedOnServer() throws DBException {
        MongoDataSource ds = server.connect();
        try {
            // The insert goes straight through the driver, so the model does not see the new
            // database until it is refreshed.
            ds.getExecutionContext().getClient().getDatabase("later").getCollection("c").insertOne(new org.bson.Document("a", 1));
            assertNull(ds.getDatabase("later"));
            ds.refreshObject(monitor);
            assertNotNull(ds.getDatabase("later"));
        } finally {
            ds.shutdown(monitor);
        }
    }

    @Test
    void wrongPortFailsWithDriverError() {
        DBPConnectionConfiguration cfg = server.configuration();
        // The next port is taken to have no listener. The connect must then fail with a
        // DBException whose cause is the driver's timeout exception.
        cfg.setHostPort(String.valueOf(server.port + 1));
        cfg.setProperty("singleNodeMode", "true");
        DBException error = assertThrows(DBException.class,
            () -> MongoTestServer.container(cfg).connect(monitor, new MongoDataSourceProvider()));
        assertInstanceOf(MongoTimeoutException.class, error.getCause());
    }

    @Test
    void createClientAppliesOptionsSeedsAndCredentials() throws DBException {
        MongoDataSource ds = server.connect();
        // Settings the next client of this connection reads (as on a reconnect)
        DBPConnectionConfiguration cfg = ds.getContainer().getActualConnectionConfiguration();
        cfg.setProperty("connectTimeout", "1234");
        cfg.setProperty("socketTimeout", "4321");
        cfg.setProviderProperty("seed0", MongoUtils.saveSeedInfo("127.0.0.2", "27018"));
        cfg.setProviderProperty("@dbeaver-mongo-cred-mechanism@", MongoCredential.SCRAM_SHA_1_MECHANISM);
        cfg.setProviderProperty("@dbeaver-auth@0", MongoUtils.saveAuthInfo("ada", "admin", "p:w@d"));
        // This client is closed by try-with-resources and is separate from the one the execution
        // context holds.
        try (MongoClient client = ds.createClient()) {
            assertEquals(1234, client.getMongoClientOptions().getConnectTimeout());
            assertEquals(4321, client.getMongoClientOptions().getSocketTimeout());
            // The configured host and port come first, followed by the seed0 address.
            assertEquals(List.of(new ServerAddress("127.0.0.1", server.port), new ServerAddress("127.0.0.2", 27018)), client.getAllAddress());
            MongoCredential credential = client.getCredentialsList().get(0);
            assertEquals("ada", credential.getUserName());
            assertEquals("admin", credential.getSource());
            // A password containing ":" and "@" passes through the URL-encoded credential property
            // unchanged.
            assertArrayEquals("p:w@d".toCharArray(), credential.getPassword());
        } finally {
            ds.shutdown(monitor);
        }
    }
}
