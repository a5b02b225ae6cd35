package com.renritor.ui.auth.iam;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.net.auth.iam.AuthModelIAMAbstract;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.auth.AuthModelDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IAMConfiguratorTest {

    private static final String ACCESS_KEY = "AKIAIOSFODNN7EXAMPLE";
    private static final String SECRET_KEY = "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY";

    private final Shell shell = new Shell(Display.getDefault());
    private final AuthModelIAMConfigurator configurator = new AuthModelIAMConfigurator();

    @BeforeAll
    static void awsProfileFile(@TempDir Path dir) throws Exception {
        Path config = Files.writeString(dir.resolve("config"), "[default]\nregion = us-east-1\n[profile dev]\nregion = eu-west-1\n");
        Path credentials = Files.writeString(dir.resolve("credentials"), "[dev]\naws_access_key_id = " + ACCESS_KEY + "\n");
        System.setProperty("aws.configFile", config.toString());
        System.setProperty("aws.sharedCredentialsFile", credentials.toString());
        ((DesktopPlatform) DBWorkbench.getPlatform()).getDataSourceProviderRegistry().addAuthModel(
            new AuthModelDescriptor("aws_iam", "AWS IAM", new AuthModelIAMAbstract() {}));
    }

    IAMConfiguratorTest() {
        shell.setLayout(new GridLayout(2, false));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static DataSourceDescriptor connection(Map<String, String> authProperties) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setAuthModelId("aws_iam");
        cfg.setAuthProperties(authProperties);
        return new DataSourceDescriptor(new ProjectMetadata("test", null).getDataSourceRegistry(), "rds", DriverDescriptor.NULL_DRIVER, cfg);
    }

    @Test
    void profileCrossAccountAndSecretsRoundTrip() throws Exception {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("iam.profile_name", "dev");
        props.put("iam.region", "eu-west-1");
        props.put("iam.cross_account_access", "true");
        props.put("iam.account_id", "123456789012");
        props.put("iam.role_name", "reader");
        props.put("iam.aws_secret_name", "prod/db");
        DataSourceDescriptor ds = connection(props);
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        configurator.loadSettings(ds);

        Combo profiles = field(configurator, "awsProfileNameCombo");
        assertEquals(java.util.Set.of("default", "dev"), java.util.Set.of(profiles.getItems()));
        Combo regions = field(configurator, "regionCombo");
        assertEquals(AuthModelIAMConfigurator.getPublicRegions(), Arrays.asList(regions.getItems()), "regions are listed once");
        assertTrue(regions.indexOf("eu-west-1") >= 0 && regions.indexOf("us-gov-west-1") < 0);
        assertTrue(configurator.isComplete());

        configurator.saveSettings(ds);
        DBPConnectionConfiguration cfg = ds.getConnectionConfiguration();
        for (Map.Entry<String, String> e : props.entrySet()) {
            assertEquals(e.getValue(), cfg.getAuthProperty(e.getKey()), e.getKey());
        }
        assertEquals("false", cfg.getAuthProperty("iam.use_default_aws"));
        assertFalse(cfg.getAuthProperties().containsKey("iam.aws_access_key"));

        DataSourceDescriptor missing = connection(Map.of("iam.profile_name", "absent"));
        AuthModelIAMConfigurator other = new AuthModelIAMConfigurator();
        other.createControl(shell, null, () -> {});
        other.loadSettings(missing);
        assertFalse(other.isComplete(), "a profile that the profile file lacks is not selected");
    }

    @Test
    void userAndPasswordShapedLikeKeysBecomeKeyAuth() throws Exception {
        DataSourceDescriptor ds = connection(null);
        ds.getConnectionConfiguration().setUserName(ACCESS_KEY);
        ds.getConnectionConfiguration().setUserPassword(SECRET_KEY);
        ds.setSavePassword(true);
        configurator.createControl(shell, null, () -> {});
        configurator.loadSettings(ds);
        assertEquals(ACCESS_KEY, ((Text) field(configurator, "awsAccessKeyText")).getText());

        configurator.saveSettings(ds);
        DBPConnectionConfiguration cfg = ds.getConnectionConfiguration();
        assertEquals(ACCESS_KEY, cfg.getAuthProperty("iam.aws_access_key"));
        assertEquals(SECRET_KEY, cfg.getAuthProperty("iam.aws_secret_key"));
        assertEquals("false", cfg.getAuthProperty("iam.use_default_aws"));
        assertTrue(ds.isSavePassword(), "the keys stay saved when the window was never shown");
    }

    @Test
    void defaultAuthWithoutDatabaseSettingsAndCloudOriginIsReadOnly() throws Exception {
        DataSourceDescriptor ds = connection(Map.of("iam.use_default_aws", "true"));
        ds.setOrigin(() -> "aws");
        Composite group = new Composite(shell, SWT.NONE);
        group.setLayout(new GridLayout(4, false));
        configurator.createIAMAuthControls(group, () -> {}, false);
        configurator.loadSettings(ds);
        assertFalse(((Combo) field(configurator, "authTypeCombo")).getEnabled());
        assertFalse(((Button) field(configurator, "use3rdPartyAccessCheckbox")).getEnabled());

        configurator.saveSettings(ds);
        assertEquals("true", ds.getConnectionConfiguration().getAuthProperty("iam.use_default_aws"));
        assertNull(ds.getConnectionConfiguration().getAuthProperty("iam.region"));
    }
}
