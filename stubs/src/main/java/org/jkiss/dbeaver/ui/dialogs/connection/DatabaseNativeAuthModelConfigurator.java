/* Stand-in for the host platform's configurator of the native auth model: user name, password and "save password". */
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.internal.UIConnectionMessages;
import org.jkiss.utils.CommonUtils;

/**
 * Builds a user-name field and a password panel (password, a "Show" toggle and a save-password
 * checkbox) in the caller's parent, and each text edit runs the given listener. loadSettings and
 * saveSettings copy these widgets to and from the connection configuration and the save-password
 * flag, skipping any widget that was not created. In this stub resetSettings does nothing and
 * isComplete returns true.
 */
public class DatabaseNativeAuthModelConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    protected Label usernameLabel;
    protected Text usernameText;
    protected Label passwordLabel;
    protected Text passwordText;
    protected Composite passPlaceholder;
    protected Button savePasswordCheck;
    protected Button showPasswordButton;
    protected boolean canEditCredentialsPerPolicy = true;
    protected DBPDataSourceContainer dataSource;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        createControl(parent, propertyChangeListener);
    }

    public void createControl(Composite parent, Runnable propertyChangeListener) {
        usernameLabel = UIUtils.createControlLabel(parent, UIConnectionMessages.dialog_connection_auth_label_username);
        createUserNameControls(parent, propertyChangeListener);
        createPasswordControls(parent, propertyChangeListener);
    }

    protected void createUserNameControls(Composite parent, Runnable propertyChangeListener) {
        usernameText = new Text(parent, SWT.BORDER);
        usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        usernameText.addModifyListener(e -> propertyChangeListener.run());
    }

    /** The password label, then a panel with the password, "show" and "save password". */
    protected void createPasswordControls(Composite parent, Runnable propertyChangeListener) {
        passwordLabel = UIUtils.createControlLabel(parent, UIConnectionMessages.dialog_connection_auth_label_password);
        passPlaceholder = UIUtils.createComposite(parent, 3);
        passPlaceholder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        passwordText = new Text(passPlaceholder, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        passwordText.addModifyListener(e -> propertyChangeListener.run());
        showPasswordButton = new Button(passPlaceholder, SWT.TOGGLE);
        showPasswordButton.setText("Show");
        showPasswordButton.addListener(SWT.Selection, e -> passwordText.setEchoChar(showPasswordButton.getSelection() ? '\0' : '\u2022'));
        savePasswordCheck = UIUtils.createCheckbox(passPlaceholder, UIConnectionMessages.dialog_connection_wizard_final_checkbox_save_password_locally, null, true, 1);
        savePasswordCheck.setEnabled(canEditCredentialsPerPolicy);
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        this.dataSource = dataSource;
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        if (usernameText != null) {
            usernameText.setText(CommonUtils.notEmpty(configuration.getUserName()));
        }
        if (passwordText != null) {
            passwordText.setText(CommonUtils.notEmpty(configuration.getUserPassword()));
        }
        if (savePasswordCheck != null) {
            savePasswordCheck.setSelection(dataSource.isSavePassword());
        }
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        if (usernameText != null) {
            configuration.setUserName(usernameText.getText());
        }
        if (passwordText != null) {
            configuration.setUserPassword(passwordText.getText());
        }
        if (savePasswordCheck != null) {
            dataSource.setSavePassword(savePasswordCheck.getSelection());
        }
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
