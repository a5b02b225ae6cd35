/*
 * Shows one of two Azure configuration screens in an AuthScreenDialog and prints what was saved.
 * The first argument picks the mode unless it looks like a property or an option, and the
 * remaining arguments go to AuthScreenDialog.connection, which builds the connection descriptor.
 * In the auth mode the configurator is built and loaded from that connection in the first
 * callback, and the second callback saves back into it and prints it. In keyvault mode the
 * connection's auth properties seed a separate Key Vault configuration, whose credentials and
 * vault name are printed after saving.
 */
package examples;

import com.renritor.net.auth.azure.AuthModelAzureAbstract;
import com.renritor.net.auth.azure.AuthModelAzureCredentials;
import com.renritor.net.auth.azure.AuthModelAzureGroup;
import com.renritor.net.auth.azure.parameters.AzureKeyVaultParametersProviderConfiguration;
import com.renritor.ui.auth.azure.AuthModelAzureConfigurator;
import com.renritor.ui.auth.azure.AzureKeyVaultParametersProviderConfigurator;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * 009_azure: the Azure auth screen on a connection, or the Azure Key Vault provider screen.
 * <p>
 * Usage: AzureAuthExample [group|keyvault] [azure.auth-type=CLIENT_SECRET azure.client-id=... azureGroup=... vault=...]
 * [--close-after SECONDS]. "group" uses the Azure AD group model (AD group and legacy token fields).
 */
public class AzureAuthExample {

    public static void main(String[] args) {
        // A first argument is taken as the mode only if it has no '=' and does not start with
        // "--", so "azure.client-id=x" or "--close-after 5" leave the mode empty, while "group
        // a=b" gives "group".
        String mode = args.length > 0 && !args[0].contains("=") && !args[0].startsWith("--") ? args[0] : "";
        // A consumed mode word is dropped, so "keyvault a=b" passes only {"a=b"} on.
        String[] props = mode.isEmpty() ? args : Arrays.copyOfRange(args, 1, args.length);
        if (mode.equals("keyvault")) {
            keyVault(props);
            return;
        }
        DataSourceDescriptor ds = AuthScreenDialog.connection(DriverDescriptor.NULL_DRIVER, "azure", props);
        AuthModelAzureConfigurator configurator = new AuthModelAzureConfigurator();
        // Any mode other than "group", including empty or unknown words, gets an anonymous
        // subclass of the abstract model, because the abstract class cannot be instantiated
        // directly.
        AuthModelAzureAbstract model = mode.equals("group") ? new AuthModelAzureGroup() : new AuthModelAzureAbstract() { };
        new AuthScreenDialog("Azure authentication", 2, panel -> {
            // The empty runnable means nothing reacts to edits; loadSettings follows createControl
            // in the same callback so the panel exists before values are read into it.
            configurator.createControl(panel, model, () -> { });
            configurator.loadSettings(ds);
        }, () -> {
            configurator.saveSettings(ds);
            AuthScreenDialog.print(ds);
        }, props).show();
    }

    private static void keyVault(String[] args) {
        DataSourceDescriptor source = AuthScreenDialog.connection(DriverDescriptor.NULL_DRIVER, "azure", args);
        AzureKeyVaultParametersProviderConfiguration configuration = new AzureKeyVaultParametersProviderConfiguration();
        AuthModelAzureCredentials credentials = new AuthModelAzureCredentials();
        Map<String, String> props = source.getConnectionConfiguration().getAuthProperties();
        // On a null map the credentials keep their defaults and no vault name is set.
        if (props != null) {
            AuthModelAzureAbstract.loadCredentialsFromMap(credentials, props);
            configuration.setVaultName(props.get("vault"));
        }
        // The credentials object is attached whether or not it was filled, so saveSettings and
        // getCredentials later work on this same instance.
        configuration.setCredentials(credentials);
        AzureKeyVaultParametersProviderConfigurator configurator = new AzureKeyVaultParametersProviderConfigurator();
        new AuthScreenDialog("Azure Key Vault", 2, panel -> {
            configurator.createControl(panel, configuration, () -> { });
            configurator.loadSettings(configuration);
        }, () -> {
            configurator.saveSettings(configuration);
            // A TreeMap prints the saved credential keys in sorted order.
            Map<String, String> saved = new TreeMap<>();
            AuthModelAzureAbstract.saveCredentialsToMap(configuration.getCredentials(), saved);
            saved.forEach((k, v) -> System.out.println(k + "=" + v));
            System.out.println("vault=" + configuration.getVaultName() + ", valid: " + configuration.valid());
        }, args).show();
    }
}
