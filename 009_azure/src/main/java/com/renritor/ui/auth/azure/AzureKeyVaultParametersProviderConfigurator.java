/*
 * Configures an Azure Key Vault parameter provider by reusing the Azure credential form plus a
 * vault-name field. It converts between the configuration's AuthModelAzureCredentials object and
 * the "azure.*" property map that AuthModelAzureConfigurator reads and writes. createControl must
 * run before loadSettings or saveSettings, since both use the embedded configurator and the vault
 * field. loadSettings turns stored credentials into a map and fills the form, and saveSettings
 * does the reverse.
 */
package com.renritor.ui.auth.azure;

import com.renritor.net.auth.azure.AuthModelAzureAbstract;
import com.renritor.net.auth.azure.AuthModelAzureCredentials;
import com.renritor.net.auth.azure.parameters.AzureKeyVaultParametersProviderConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class AzureKeyVaultParametersProviderConfigurator implements IObjectPropertyConfigurator<AzureKeyVaultParametersProviderConfiguration, AzureKeyVaultParametersProviderConfiguration> {

    /**
     * Created in createControl and null until then.
     */
    protected AuthModelAzureConfigurator authConfigurator;
    private VaultNameFieldHolder vaultNameFieldHolder;
    private AzureKeyVaultParametersProviderConfiguration configuration;

    @Override
    public void createControl(Composite parent, AzureKeyVaultParametersProviderConfiguration object, Runnable propertyChangeListener) {
        // The anonymous subclass builds the vault-name field on the same panel before the
        // inherited cloud config controls.
        authConfigurator = new AuthModelAzureConfigurator() {
            @Override
            protected void createCloudConfig(Composite parent) {
                vaultNameFieldHolder = new VaultNameFieldHolder(parent);
                super.createCloudConfig(parent);
            }
        };
        // Passing null means no AD group or legacy-token controls are created.
        authConfigurator.createControl(parent, null, propertyChangeListener);
    }

    @Override
    public void loadSettings(AzureKeyVaultParametersProviderConfiguration azureKeyVaultParametersProviderConfiguration) {
        configuration = azureKeyVaultParametersProviderConfiguration;

        AuthModelAzureCredentials credentials = configuration.getCredentials();
        Map<String, String> authProperties = new LinkedHashMap<>();
        // Without credentials the map stays empty, so the form keeps its current auth type and
        // empty fields.
        if (credentials != null) {
            AuthModelAzureAbstract.saveCredentialsToMap(credentials, authProperties);
        }

        authConfigurator.loadGeneralAuthSettings(false, authProperties);
        vaultNameFieldHolder.setVaultName(azureKeyVaultParametersProviderConfiguration.getVaultName());
    }

    @Override
    public void saveSettings(AzureKeyVaultParametersProviderConfiguration azureKeyVaultParametersProviderConfiguration) {
        configuration = azureKeyVaultParametersProviderConfiguration;
        Map<String, String> propMap = new LinkedHashMap<>();
        authConfigurator.saveGeneralAuthSettings(propMap);
        // Updates the existing credentials object in place, or a new one when the configuration
        // has none.
        AuthModelAzureCredentials credentials = configuration.getCredentials();
        if (credentials == null) {
            credentials = new AuthModelAzureCredentials();
        }
        AuthModelAzureAbstract.loadCredentialsFromMap(credentials, propMap);

        // Writes the vault name into the same configuration that receives the credentials below.
        vaultNameFieldHolder.persistInputVaultName(azureKeyVaultParametersProviderConfiguration);

        configuration.setCredentials(credentials);
    }

    @Override
    public void resetSettings(AzureKeyVaultParametersProviderConfiguration azureKeyVaultParametersProviderConfiguration) {

    }

    public boolean isComplete() {
        // Reads the configuration stored by the last loadSettings or saveSettings call.
        return configuration.valid();
    }

    /**
     * Wraps the vault-name text field: an empty or null incoming name leaves the field unchanged,
     * and empty input is saved as a null name.
     */
    public static class VaultNameFieldHolder {
        protected final Text vaultNameField;

        public VaultNameFieldHolder(Composite parent) {
            vaultNameField = UIUtils.createLabelText(parent, AuthModelAzureMessages.secret_manager_configurator_control_vault_name_label, "");
            vaultNameField.setMessage(AuthModelAzureMessages.secret_manager_configurator_control_vault_name_message);
        }

        public void setVaultName(String vaultName) {
            if (CommonUtils.isNotEmpty(vaultName)) {
                vaultNameField.setText(vaultName);
            }
        }

        public void persistInputVaultName(AzureKeyVaultParametersProviderConfiguration configuration) {
            // For example, an empty field clears the stored vault name to null instead of saving
            // an empty string.
            if (CommonUtils.isNotEmpty(vaultNameField.getText())) {
                configuration.setVaultName(vaultNameField.getText());
            } else {
                configuration.setVaultName(null);
            }
        }
    }
}
