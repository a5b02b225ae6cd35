/*
 * Tests the Kerberos configurator on a real SWT shell: each test builds a connection descriptor,
 * lets the configurator create its controls and load the connection, then reads its private text
 * fields by reflection to check what is shown and what is saved. One test starts with no auth
 * properties and expects realm and KDC to come from the krb5.conf written before all tests. The
 * other loads every property and expects a fresh connection to get the same map back.
 */
package com.renritor.ui.auth.krb5;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KerberosConfiguratorTest {

    /**
     * JUnit makes a new instance per test method, so each test has its own shell and configurator,
     * and close disposes that shell.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private final AuthModelKerberosConfigurator configurator = new AuthModelKerberosConfigurator();

    @BeforeAll
    static void krb5Conf() throws Exception {
        // KRB5_CONFIG must be set in the environment: the file it names gets realm EXAMPLE.ORG
        // with one KDC before any test runs.
        Path conf = Path.of(System.getenv("KRB5_CONFIG"));
        Files.createDirectories(conf.getParent());
        Files.writeString(conf, "[libdefaults]\n  default_realm = EXAMPLE.ORG\n[realms]\n  EXAMPLE.ORG = {\n"
            + "    kdc = kdc1.example.org:88\n  }\n");
    }

    KerberosConfiguratorTest() {
        // The configurator builds its controls directly into this shell, so the layout is set
        // before any createControl call.
        shell.setLayout(new GridLayout(2, false));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Builds a descriptor in a throwaway project without a folder; a null map leaves the
     * connection with no auth properties at all.
     */
    private static DataSourceDescriptor connection(DriverDescriptor driver, Map<String, String> authProperties) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setAuthProperties(authProperties);
        return new DataSourceDescriptor(new ProjectMetadata("test", null).getDataSourceRegistry(), "hive", driver, cfg);
    }

    private Text text(String name) throws Exception {
        // Searches the configurator's class, then each superclass, since the field may be declared
        // on a parent. The loop has no exit test because it ends by returning the field or, once
        // the topmost class also lacks it, by rethrowing NoSuchFieldException.
        for (Class<?> c = configurator.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (Text) f.get(configurator);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    @Test
    void realmAndKdcComeFromKrb5Conf() throws Exception {
        DataSourceDescriptor ds = connection(DriverDescriptor.NULL_DRIVER, null);
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        assertEquals("EXAMPLE.ORG", text("realmText").getText());
        assertEquals("kdc1.example.org:88", text("kdcServerText").getText());
        assertFalse(text("serviceNameText").getVisible(), "the driver does not ask for a service name");

        // Saving into the same descriptor turns the values read from krb5.conf into explicit auth
        // properties.
        configurator.saveSettings(ds);
        assertEquals("EXAMPLE.ORG", ds.getConnectionConfiguration().getAuthProperty("krb5.realm"));
        assertEquals("kdc1.example.org:88", ds.getConnectionConfiguration().getAuthProperty("krb5.kdc_server"));
    }

    @Test
    void everyFieldRoundTrips() throws Exception {
        DriverDescriptor driver = new DriverDescriptor("hive", "Hive");
        // These driver parameters enable the optional service name and SSL trust store inputs;
        // only the service name's visibility is asserted below.
        driver.setDriverParameter("krb5.show-service", "true");
        driver.setDriverParameter("krb5.show-ssl-jks", "true");
        Map<String, String> props = new LinkedHashMap<>();
        props.put("krb5.realm", "CORP.LAN");
        props.put("krb5.kdc_server", "kdc.corp.lan:88");
        props.put("krb5.debug", "true");
        props.put("krb5.user", "alice@CORP.LAN");
        props.put("krb5.use_keytab", "true");
        props.put("krb5.keytab_path", "${home}/alice.keytab");
        props.put("krb5.use_kinit", "false");
        props.put("krb5.kinit_cache_file", "/tmp/krb5cc_alice");
        props.put("USE_SSL_JKS", "true");
        props.put("SERVICE_NAME", "hive");
        props.put("SSL_JKS_PASSWORD", "changeit");
        props.put("SSL_JKS_PATH", "/etc/trust.jks");
        props.put("krb5.conf.path", "/etc/custom-krb5.conf");
        DataSourceDescriptor ds = connection(driver, props);
        ds.getConnectionConfiguration().setUserName("alice");
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        assertTrue(text("serviceNameText").getVisible());
        assertFalse(text("passwordText").getEnabled(), "a keytab replaces the password");

        // Saving into a fresh descriptor makes the map equality below prove that each key went
        // into a control and came back unchanged, the ${home} placeholder included; map equality
        // ignores insertion order.
        DataSourceDescriptor saved = connection(driver, null);
        configurator.saveSettings(saved);
        assertEquals(props, saved.getConnectionConfiguration().getAuthProperties());
        assertEquals("alice", saved.getConnectionConfiguration().getUserName());
    }
}
