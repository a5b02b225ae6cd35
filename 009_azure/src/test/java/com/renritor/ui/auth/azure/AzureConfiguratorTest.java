/*
 * UI tests of the Azure auth configurator and the Key Vault provider configurator, run against
 * real SWT widgets on a shell. Each test creates the controls, loads settings from a connection
 * descriptor or provider configuration, and reads or changes private widgets found by reflection.
 * It then saves and checks the resulting auth properties, the cached context credentials and
 * isComplete. createControl must come before loadSettings, because the widgets it creates are what
 * loadSettings fills and saveSettings reads.
 */
package com.renritor.ui.auth.azure;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.net.auth.azure.AuthModelAzureAbstract;
import com.renritor.net.auth.azure.AuthModelAzureCredentials;
import com.renritor.net.auth.azure.AuthModelAzureGroup;
import com.renritor.net.auth.azure.AzureAuthType;
import com.renritor.net.auth.azure.parameters.AzureKeyVaultParametersProviderConfiguration;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.controls.TextWithOpen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AzureConfiguratorTest {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own shell and configurator; the shell is disposed after the test.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private final AuthModelAzureConfigurator configurator = new AuthModelAzureConfigurator();

    AzureConfiguratorTest() {
        shell.setLayout(new GridLayout(2, false));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Walks up the class hierarchy because getDeclaredField sees only the fields declared by that
     * exact class. It throws NoSuchFieldException with the name when no class has the field. The
     * cast is unchecked, so a wrong expected type fails as a ClassCastException at the caller's
     * assignment.
     */
    static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                @SuppressWarnings("unchecked") T value = (T) f.get(object);
                return value;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static DataSourceDescriptor connection(Map<String, String> authProperties) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setAuthProperties(authProperties);
        // The descriptor belongs to a throwaway project registry and uses the null driver, so only
        // the given auth properties shape the test.
        return new DataSourceDescriptor(new ProjectMetadata("test", null).getDataSourceRegistry(), "azure-db", DriverDescriptor.NULL_DRIVER, cfg);
    }

    @Test
    void groupModelLoadsEditsAndSavesAzureProperties() throws Exception {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("azure.auth-type", "CLIENT_CERTIFICATE");
        props.put("azure.client-id", "app-1");
        props.put("azure.tenant-id", "tenant-1");
        props.put("azure.client-certificate-path", "/tmp/client.pem");
        props.put("azure.client-certificate-password", "pw");
        // The group and legacy-token keys sit beside the "azure.*" keys, and the save below is
        // expected to keep them.
        props.put("azureGroup", "dba");
        props.put("legacyToken", "true");
        DataSourceDescriptor ds = connection(props);
        // The group model is passed so the configurator creates the group field and legacy-token
        // checkbox read below.
        configurator.createControl(shell, new AuthModelAzureGroup(), () -> {});
        configurator.loadSettings(ds);

        TextWithOpen certificate = field(configurator, "clientCertificateText");
        Text secret = field(configurator, "clientSecretText");
        // With the certificate type loaded, the certificate field is expected to be visible and
        // the secret field hidden.
        assertTrue(certificate.getVisible());
        assertFalse(secret.getVisible());
        assertEquals("/tmp/client.pem", certificate.getText());
        assertEquals("dba", ((Text) field(configurator, "groupText")).getText());
        assertTrue(((Button) field(configurator, "legacyTokenCheckbox")).getSelection());
        assertTrue(configurator.isComplete());
        certificate.setText("");
        // Clearing the certificate path leaves the certificate type with neither a path nor
        // content, so the settings are expected to be incomplete.
        assertFalse(configurator.isComplete(), "the certificate type needs a certificate");

        // The cached credentials object from before the edit is kept so it can be compared with
        // the one after saving.
        AuthModelAzureCredentials cached = AuthModelAzureAbstract.getContextCredentials(ds.getConnectionConfiguration());
        Combo authType = field(configurator, "authTypeCombo");
        authType.select(authType.indexOf(AzureAuthType.CLIENT_SECRET.getTitle()));
        // In SWT a programmatic select sends no selection event, so notifyListeners runs the
        // configurator's handler as a user's choice would.
        authType.notifyListeners(SWT.Selection, null);
        assertTrue(secret.getVisible());
        secret.setText("s3cret");
        configurator.saveSettings(ds);

        DBPConnectionConfiguration cfg = ds.getConnectionConfiguration();
        assertEquals("CLIENT_SECRET", cfg.getAuthProperty("azure.auth-type"));
        assertEquals("app-1", cfg.getAuthProperty("azure.client-id"));
        assertEquals("tenant-1", cfg.getAuthProperty("azure.tenant-id"));
        assertEquals("s3cret", cfg.getAuthProperty("azure.client-secret"));
        // After the switch to client secret, the certificate path key is expected to stay with a
        // null value, matching saveCredentialsToMap, which writes every key.
        assertTrue(cfg.getAuthProperties().containsKey("azure.client-certificate-path"));
        assertNull(cfg.getAuthProperty("azure.client-certificate-path"));
        assertNull(cfg.getAuthProperty("azure.client-certificate-password"));
        assertEquals("dba", cfg.getAuthProperty("azureGroup"));
        assertEquals("true", cfg.getAuthProperty("legacyToken"));
        assertTrue(ds.isSavePassword());
        // A different object shows that saving edited settings cleared the cache entry, so the
        // credentials were rebuilt from the new properties.
        assertNotSame(cached, AuthModelAzureAbstract.getContextCredentials(cfg), "an edit drops the cached credentials");

        AuthModelAzureConfigurator reloaded = new AuthModelAzureConfigurator();
        // A second configurator with no auth model checks that the type and secret read back from
        // the saved properties alone.
        reloaded.createControl(shell, null, () -> {});
        reloaded.loadSettings(ds);
        assertEquals(AzureAuthType.CLIENT_SECRET, reloaded.getCurrentAuthType());
        assertEquals("s3cret", ((Text) field(reloaded, "clientSecretText")).getText());
    }

    @Test
    void savingWithoutEditKeepsCachedCredentials() {
        DataSourceDescriptor ds = connection(Map.of("azure.auth-type", "WEB_APPLICATION"));
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        AuthModelAzureCredentials cached = AuthModelAzureAbstract.getContextCredentials(ds.getConnectionConfiguration());
        configurator.saveSettings(ds);
        // The same object shows that saving unchanged settings does not clear the cached
        // credentials.
        assertSame(cached, AuthModelAzureAbstract.getContextCredentials(ds.getConnectionConfiguration()));
    }

    @Test
    void staticCredentialsStartOnTheFirstOfferedTypeWhenNoneIsSaved() throws Exception {
        // Static mode is set before createControl because it decides which types the combo offers.
        // With no saved type, the test expects CLIENT_SECRET rather than the credentials' default,
        // WEB_APPLICATION.
        configurator.setStaticCredentials(true);
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(connection(Map.of()));
        assertEquals(AzureAuthType.CLIENT_SECRET, configurator.getCurrentAuthType());
        assertEquals(AzureAuthType.CLIENT_SECRET.getTitle(), ((Combo) field(configurator, "authTypeCombo")).getText());
    }

    @Test
    void distributedProgramStoresCertificateContentAndOffersSessionCredentials() throws Exception {
        // The property is set before the controls are built and cleared in finally, so later tests
        // run in the non-distributed setup even if an assertion fails.
        System.setProperty("distributed", "true");
        try {
            DataSourceDescriptor ds = connection(Map.of("azure.auth-type", "CLIENT_CERTIFICATE", "azure.client-certificate-value", "MIIB"));
            configurator.createControl(shell, null, () -> {});
            configurator.loadSettings(ds);
            // In this mode the certificate field is expected to show the stored content, "MIIB",
            // rather than a file path.
            assertEquals("MIIB", ((TextWithOpen) field(configurator, "clientCertificateText")).getText());
            assertTrue(((Combo) field(configurator, "authTypeCombo")).indexOf(AzureAuthType.SESSION_CREDENTIALS.getTitle()) >= 0);
            configurator.saveSettings(ds);
            assertEquals("MIIB", ds.getConnectionConfiguration().getAuthProperty("azure.client-certificate-value"));
            // Unlike the non-distributed save, which keeps the path key with a null value, the
            // path key is expected to be absent here.
            assertFalse(ds.getConnectionConfiguration().getAuthProperties().containsKey("azure.client-certificate-path"));
        } finally {
            System.clearProperty("distributed");
        }
    }

    @Test
    void keyVaultProviderRoundTripsCredentialsAndVaultName() throws Exception {
        AzureKeyVaultParametersProviderConfiguration configuration = new AzureKeyVaultParametersProviderConfiguration();
        AuthModelAzureCredentials credentials = new AuthModelAzureCredentials();
        // The credential fields are package-private outside the azure package, so the test builds
        // the credentials from a property map.
        AuthModelAzureAbstract.loadCredentialsFromMap(credentials, Map.of(
            "azure.auth-type", "CLIENT_SECRET", "azure.client-id", "app", "azure.tenant-id", "t", "azure.client-secret", "s"));
        configuration.setCredentials(credentials);
        configuration.setVaultName("vault-1");

        // This local configurator hides the Azure auth configurator field for the rest of the
        // test.
        AzureKeyVaultParametersProviderConfigurator configurator = new AzureKeyVaultParametersProviderConfigurator();
        configurator.createControl(shell, configuration, () -> {});
        configurator.loadSettings(configuration);
        assertTrue(configurator.isComplete());

        // Saving into a fresh configuration shows that saveSettings sets both the credentials and
        // the vault name itself.
        AzureKeyVaultParametersProviderConfiguration saved = new AzureKeyVaultParametersProviderConfiguration();
        configurator.saveSettings(saved);
        Map<String, String> savedProps = new LinkedHashMap<>();
        AuthModelAzureAbstract.saveCredentialsToMap(saved.getCredentials(), savedProps);
        assertEquals("CLIENT_SECRET", savedProps.get("azure.auth-type"));
        assertEquals("app", savedProps.get("azure.client-id"));
        assertEquals("s", savedProps.get("azure.client-secret"));
        assertEquals("vault-1", saved.getVaultName());
        assertTrue(configurator.isComplete());

        // The vault name text is reached through the configurator's nested holder object.
        Text vaultName = ((AzureKeyVaultParametersProviderConfigurator.VaultNameFieldHolder) field(configurator, "vaultNameFieldHolder")).vaultNameField;
        vaultName.setText("");
        configurator.saveSettings(saved);
        // The empty text is expected to be saved as a null name, which valid() rejects, so
        // isComplete is expected to be false.
        assertNull(saved.getVaultName());
        assertFalse(configurator.isComplete(), "a provider without a vault name is not valid");
    }
}
