/*
 * Desktop demo that registers auth models and their configurators, builds a connection from the
 * command line inside the project given as the first argument, and shows the profile configurator
 * on it. Saving writes the configurator's settings into that connection, prints the connection,
 * and lists every auth profile the project registry then holds.
 */
package examples;

import com.renritor.net.auth.azure.AuthModelAzureGroup;
import com.renritor.net.auth.iam.AuthModelIAMAbstract;
import com.renritor.ui.auth.azure.AuthModelAzureConfigurator;
import com.renritor.ui.auth.iam.AuthModelIAMConfigurator;
import com.renritor.ui.auth.krb5.AuthModelKerberosConfigurator;
import com.renritor.ui.auth.profile.AuthModelProfileConfigurator;

import java.nio.file.Path;
import java.util.Arrays;

import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.auth.AuthModelDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.dialogs.connection.AuthModelSelector;

/**
 * 012_profile: the auth profile screen of a connection in a project folder; "Manage profiles" opens
 * the profile manager (create, rename, model and credentials, delete), whose OK writes the project's
 * auth-profiles.properties. The Azure, IAM and Kerberos models are registered as the host does.
 * <p>
 * Usage: AuthProfilesExample PROJECT_FOLDER [profile-id=...] [--close-after SECONDS]
 */
public class AuthProfilesExample {

    public static void main(String[] args) {
        // Four models are registered, two of them backed by the plain native-database model, and
        // configurators are registered for three of the ids, none for "profile".
        DataSourceProviderRegistry models = ((DesktopPlatform) DBWorkbench.getPlatform()).getDataSourceProviderRegistry();
        models.addAuthModel(new AuthModelDescriptor("azure_ad", "Azure AD", new AuthModelAzureGroup()));
        models.addAuthModel(new AuthModelDescriptor("aws_iam", "AWS IAM", new AuthModelIAMAbstract() { }));
        models.addAuthModel(new AuthModelDescriptor("kerberos", "Kerberos", new AuthModelDatabaseNative()));
        models.addAuthModel(new AuthModelDescriptor("profile", "Auth profile", new AuthModelDatabaseNative()));
        AuthModelSelector.registerConfigurator("azure_ad", AuthModelAzureConfigurator::new);
        AuthModelSelector.registerConfigurator("aws_iam", AuthModelIAMConfigurator::new);
        AuthModelSelector.registerConfigurator("kerberos", AuthModelKerberosConfigurator::new);

        // args[0] must be present; every later argument goes to connection, which skips
        // "--close-after" and its value.
        ProjectMetadata project = new ProjectMetadata("example", Path.of(args[0]));
        // The template only turns arguments into a configuration, which is then handed to a new
        // descriptor with the same id in the project's own registry.
        DataSourceDescriptor template = AuthScreenDialog.connection(DriverDescriptor.NULL_DRIVER, "profile", Arrays.copyOfRange(args, 1, args.length));
        DataSourceRegistry registry = (DataSourceRegistry) project.getDataSourceRegistry();
        DataSourceDescriptor ds = new DataSourceDescriptor(registry, "example-connection", DriverDescriptor.NULL_DRIVER, template.getConnectionConfiguration());
        registry.addDataSource(ds);
        AuthModelProfileConfigurator configurator = new AuthModelProfileConfigurator();
        // Two grid columns; the configurator gets the panel, a null second argument and an empty
        // change callback, then loads the connection's current settings.
        new AuthScreenDialog("Authentication profile", 2, panel -> {
            configurator.createControl(panel, null, () -> { });
            configurator.loadSettings(ds);
        }, () -> {
            configurator.saveSettings(ds);
            AuthScreenDialog.print(ds);
            // Prints one line per profile with its id, name, auth model, user and properties.
            registry.getAllAuthProfiles().forEach(p -> System.out.println(
                "profile " + p.getProfileId() + ": " + p.getProfileName() + " (" + p.getAuthModelId() + ") user " + p.getUserName() + " " + p.getProperties()));
        }, args).show();
    }
}
