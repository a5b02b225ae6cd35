/*
 * Builds the connection-settings page for an InfluxDB data source and moves values between its
 * widgets and the data source's connection configuration. createControl builds one composite with
 * server, security and misc groups plus the driver panel. loadSettings fills the widgets from the
 * active data source and only then sets activated, so its own setText calls do not trigger button
 * updates. After that, each edit to host, port, database, user or password asks the dialog site to
 * refresh its buttons, which depend on isComplete. saveSettings writes the values back, including
 * two provider properties that loadSettings reads under the same keys.
 */
package com.renritor.ee.influxdb.views;

import com.renritor.ee.influxdb.Activator;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.influxdb.InfluxDB;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.ICompositeDialogPage;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.utils.CommonUtils;

public class InfluxConnectionPage extends ConnectionPageAbstract implements ICompositeDialogPage {

    /**
     * Loaded once for the class from the plugin's icons and set as the page image in
     * createControl.
     */
    private static ImageDescriptor logoImage = Activator.getImageDescriptor("icons/influxdb_logo.png");

    private Composite settingsGroup;

    private Text hostText;
    private Text portText;
    private Text databaseText;
    private Text userText;
    private Text passwordText;
    private Button useSSLCheck;
    private Combo defConsistencyLevel;
    /**
     * Stays false until loadSettings finishes; the shared modify listener checks it so that
     * filling the fields programmatically does not call saveAndUpdate.
     */
    private boolean activated;

    @Override
    public void createControl(Composite composite) {
        setImageDescriptor(logoImage);

        createGeneralTab(composite);

        // The page control is the settingsGroup field assigned inside createGeneralTab, so that
        // call has to come first.
        setControl(settingsGroup);
    }

    private Composite createGeneralTab(Composite parent) {
        // One listener is shared by the five text fields; the SSL checkbox and the consistency
        // combo are not given it, so changing them does not refresh the buttons.
        ModifyListener textListener = e -> {
            if (activated) saveAndUpdate();
        };

        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        settingsGroup.setLayoutData(gd);

        {
            // Experimental
            Label warnLabel = new Label(settingsGroup, SWT.NONE);
            warnLabel.setText("InfluxDB support: beta version");
        }

        {
            // Server
            Group serverGroup = UIUtils.createControlGroup(settingsGroup, "Server", 4, GridData.FILL_HORIZONTAL, SWT.DEFAULT);
            // The server group has four columns, so the host label and field take the first two
            // and the port label and field the other two of the same row.
            hostText = UIUtils.createLabelText(serverGroup, "Host", "");
            hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            hostText.addModifyListener(textListener);
            portText = UIUtils.createLabelText(serverGroup, "Port", "");
            gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            gd.widthHint = 60;
            portText.setLayoutData(gd);
            portText.addModifyListener(textListener);

            databaseText = UIUtils.createLabelText(serverGroup, "Database", "");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            // A span of 3 after its label fills the rest of the four-column row, giving the
            // database field a line of its own.
            gd.horizontalSpan = 3;
            databaseText.setLayoutData(gd);
            databaseText.addModifyListener(textListener);
        }

        {
            Group securityGroup = UIUtils.createControlGroup(settingsGroup, "Security", 4, GridData.HORIZONTAL_ALIGN_BEGINNING, SWT.DEFAULT);

            userText = UIUtils.createLabelText(securityGroup, "User Name", "user", SWT.BORDER);
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.widthHint = 200;
            // Spanning three columns fills the user row, so the password label and field start on
            // the next row.
            gd.horizontalSpan = 3;
            userText.setLayoutData(gd);
            userText.addModifyListener(textListener);

            passwordText = UIUtils.createLabelText(securityGroup, "Password", "", SWT.BORDER | SWT.PASSWORD);
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.widthHint = 200;
            passwordText.setLayoutData(gd);
            passwordText.addModifyListener(textListener);

            createSavePasswordButton(securityGroup, 2);

            useSSLCheck = UIUtils.createCheckbox(securityGroup, "Use SSL", "Use SSL (HTTPS) protocol", false, 4);
        }

        {
            // Advanced
            Composite miscGroup = UIUtils.createControlGroup(settingsGroup, "Misc", 2, GridData.FILL_HORIZONTAL, 0);
            defConsistencyLevel = UIUtils.createLabelCombo(miscGroup, "Default consistency level", "Default consistency level for queries", SWT.DROP_DOWN | SWT.READ_ONLY);
            // The entries are the enum constant names, which is the text saveSettings stores and
            // loadSettings restores.
            for (InfluxDB.ConsistencyLevel cl : InfluxDB.ConsistencyLevel.values()) {
                defConsistencyLevel.add(cl.name());
            }
        }

        createDriverPanel(settingsGroup);

        return settingsGroup;
    }

    @Override
    public boolean isComplete() {
        // Database and password may be empty, but host, port and user must each have text; there
        // is no trim here, so whitespace-only text counts as filled even though saveSettings trims
        // host and port.
        return !hostText.getText().isEmpty() && !portText.getText().isEmpty() && !userText.getText().isEmpty();
    }

    @Override
    public void loadSettings() {
        // Load values from new connection info
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // hostText is null until createControl has run; in that case no field is touched, but
        // super.loadSettings still runs and activated is still set.
        if (hostText != null) {
            if (!CommonUtils.isEmpty(connectionInfo.getHostName())) {
                hostText.setText(CommonUtils.notEmpty(connectionInfo.getHostName()));
            } else {
                hostText.setText("localhost");
            }

            // The port falls back in order: the saved port, then the driver's default port, then
            // empty; with nothing saved and a driver default present, the default is shown.
            if (!CommonUtils.isEmpty(connectionInfo.getHostPort())) {
                portText.setText(connectionInfo.getHostPort());
            } else if (site.getDriver().getDefaultPort() != null){
                portText.setText(site.getDriver().getDefaultPort());
            } else {
                portText.setText("");
            }

            if (!CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
                databaseText.setText(CommonUtils.notEmpty(connectionInfo.getDatabaseName()));
            } else {
                databaseText.setText("");
            }

            // User and password are only overwritten when a value is stored, so with no stored
            // user the initial "user" text from createGeneralTab stays.
            if (connectionInfo.getUserName() != null) {
                userText.setText(connectionInfo.getUserName());
            }
            if (connectionInfo.getUserPassword() != null) {
                passwordText.setText(connectionInfo.getUserPassword());
            }
            // The SSL flag is kept as a provider property; the false argument is the value used
            // when it is absent.
            useSSLCheck.setSelection(CommonUtils.getBoolean(connectionInfo.getProviderProperty("@dbeaver-influxdb.use.ssl"), false));
            String clName = CommonUtils.toString(connectionInfo.getProviderProperty("@dbeaver-default.consistency.level@"));
            // A missing or empty stored level makes the combo show ONE.
            if (CommonUtils.isEmpty(clName)) {
                defConsistencyLevel.setText(InfluxDB.ConsistencyLevel.ONE.name());
            } else {
                defConsistencyLevel.setText(clName);
            }
        }
        super.loadSettings();
        // Set last, so the listener ignores every setText call made above.
        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        // Same guard as in loadSettings: without created widgets only the superclass writes
        // settings.
        if (hostText != null) {
            // Host, port and database are trimmed, while user name and password are stored exactly
            // as typed.
            connectionInfo.setHostName(hostText.getText().trim());
            connectionInfo.setHostPort(portText.getText().trim());
            connectionInfo.setDatabaseName(databaseText.getText().trim());
            connectionInfo.setUserName(userText.getText());
            connectionInfo.setUserPassword(passwordText.getText());
            // String.valueOf gives "true" or "false", the text that loadSettings turns back into
            // the checkbox state.
            connectionInfo.setProviderProperty("@dbeaver-influxdb.use.ssl", String.valueOf(useSSLCheck.getSelection()));
            connectionInfo.setProviderProperty("@dbeaver-default.consistency.level@", defConsistencyLevel.getText());
        }

        super.saveSettings(dataSource);
    }

    private void saveAndUpdate() {
        // Only refreshes the dialog buttons; the configuration itself is written later by
        // saveSettings.
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getSubPages() {
        // The page has no sub-pages and returns an empty array rather than null.
        return new IDialogPage[0];
    }
}
