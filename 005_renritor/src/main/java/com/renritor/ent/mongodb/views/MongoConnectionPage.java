/*
 * Builds the MongoDB connection settings page: a table of host and port seeds, database and
 * replica set fields, an authentication mechanism choice and a table of user, database and
 * password credentials. loadSettings fills these widgets from the data source's connection
 * configuration, and saveSettings writes them back. The first seed is stored as host and port; the
 * remaining seeds and all credentials are stored as numbered provider properties. Each credential
 * row keeps its password in item data under a key, while the visible cell shows a mask. The
 * activated flag is set at the end of loadSettings, and only after that do seed edits refresh the
 * wizard buttons; isComplete needs at least one seed.
 */
package com.renritor.ent.mongodb.views;

import com.renritor.ent.mongodb.Activator;
import com.renritor.ent.mongodb.MongoUtils;
import com.mongodb.MongoCredential;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.ICompositeDialogPage;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomTableEditor;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

public class MongoConnectionPage extends ConnectionPageAbstract implements ICompositeDialogPage
{

    /**
     * Key under which each credential row keeps its real password through TableItem.setData, so
     * the password cell text can hold the mask instead.
     */
    public static final String DATA_ITEM_PASSWORD = "password";
    /**
     * Shown in the password column in place of the real value, both after loading and after each
     * edit of that column.
     */
    public static final String PASSWORD_MASK = "***";
    private static ImageDescriptor logoImage = Activator.getImageDescriptor("icons/mongodb_logo.png");

    private Composite settingsGroup;

    private Table seedsTable;
    private Text databaseNameText;
    private Text replicaSetNameText;

    private Combo mechanismCombo;
    private Table authTable;

    /**
     * Stays false until loadSettings has run; the seed add and delete buttons check it before
     * asking the site to update its buttons.
     */
    private boolean activated;

    /**
     * Holds the credentials table and its buttons, so reEnableSecurity can enable or disable them
     * as one unit.
     */
    private Composite credGroup;
    /**
     * The composite built by createGeneralTab becomes the page control, so it must exist before
     * setControl is called.
     */
    @Override
    public void createControl(Composite composite)
    {
        setImageDescriptor(logoImage);
        createGeneralTab(composite);
        setControl(settingsGroup);
    }

    private Composite createGeneralTab(Composite parent)
    {
        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);

        // The address group has two columns: the seeds placeholder spans both, and each
        // createLabelText call puts a label and a text field side by side.
        Group seedsGroup = UIUtils.createControlGroup(settingsGroup, "Address", 2, GridData.FILL_HORIZONTAL, -1);

        Composite seedsComposite = UIUtils.createPlaceholder(seedsGroup, 2);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        seedsComposite.setLayoutData(gd);
        createSeedsTable(seedsComposite);

        databaseNameText = UIUtils.createLabelText(seedsGroup, "Database", "");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 270;
        databaseNameText.setLayoutData(gd);

        replicaSetNameText = UIUtils.createLabelText(seedsGroup, "Replica Set", "");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 270;
        replicaSetNameText.setLayoutData(gd);

        Group authGroup = UIUtils.createControlGroup(settingsGroup, "Credentials", 2, GridData.FILL_HORIZONTAL, -1);
        // Entry order matters: NONE is at index 0, and reEnableSecurity treats any index above 0
        // as a mechanism that needs credentials.
        mechanismCombo = UIUtils.createLabelCombo(authGroup, "Mechanism", SWT.DROP_DOWN | SWT.READ_ONLY);
        mechanismCombo.add("NONE");
        mechanismCombo.add(MongoCredential.SCRAM_SHA_1_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_CR_MECHANISM);
        mechanismCombo.add(MongoCredential.PLAIN_MECHANISM);
        mechanismCombo.add(MongoCredential.GSSAPI_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_X509_MECHANISM);
        mechanismCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Changing the mechanism at once enables or disables the credentials area.
        mechanismCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                reEnableSecurity();
            }
        });

        credGroup = UIUtils.createPlaceholder(authGroup, 2);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        credGroup.setLayoutData(gd);
        createCredentialsTable(credGroup);

        return settingsGroup;
    }

    private void createSeedsTable(Composite seedGroup) {
        seedsTable = new Table(seedGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        seedsTable.setHeaderVisible(true);
        seedsTable.setLinesVisible(true);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.minimumHeight = 50;
        // Sized for about four rows, with a floor of 50 pixels.
        gd.heightHint = seedsTable.getItemHeight() * 4;
        seedsTable.setLayoutData(gd);
        UIUtils.createTableColumn(seedsTable, SWT.LEFT, "Host");
        UIUtils.createTableColumn(seedsTable, SWT.LEFT, "Port");

        seedsTable.addListener(SWT.Resize, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // Packs the columns once, on the first resize, when the table has a real width;
                // the listener then removes itself, so later resizes do not repack.
                seedsTable.removeListener(SWT.Resize, this);
                UIUtils.packColumns(seedsTable, true);
            }
        });

        // Inline cell editor: a bordered text field opens with the cell's current text fully
        // selected, and saveEditorValue copies its text back into the same column.
        final CustomTableEditor tableEditor = new CustomTableEditor(seedsTable) {
            @Override
            protected Control createEditor(Table table, int index, TableItem item) {
                final Text text = new Text(table, SWT.BORDER);
                text.setText(item.getText(index));
                text.selectAll();
                return text;
            }

            @Override
            protected void saveEditorValue(Control control, int index, TableItem item) {
                item.setText(index, ((Text) control).getText());
            }
        };

        Composite btnGroup = UIUtils.createPlaceholder(seedGroup, 1);
        // Adds a row prefilled with localhost and the driver's default port, selects it and opens
        // the editor on it; once the page has loaded, the site's buttons are refreshed because
        // isComplete depends on the row count.
        UIUtils.createPushButton(btnGroup, null, DBeaverIcons.getImage(UIIcon.ROW_ADD), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem item = new TableItem(seedsTable, SWT.NONE);
                item.setText(0, "localhost");
                item.setText(1, site.getDriver().getDefaultPort());
                seedsTable.setSelection(item);
                tableEditor.showEditor(item);
                if (activated) {
                    saveAndUpdate();
                }
            }
        });
        // Removes the selected seed rows; deleting the last one makes isComplete return false,
        // which the button refresh picks up after loading.
        UIUtils.createPushButton(btnGroup, null, DBeaverIcons.getImage(UIIcon.ROW_DELETE), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : seedsTable.getSelection()) {
                    item.dispose();
                }
                if (activated) {
                    saveAndUpdate();
                }
            }
        });
    }

    private void createCredentialsTable(Composite credGroup) {
        authTable = new Table(credGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        authTable.setHeaderVisible(true);
        authTable.setLinesVisible(true);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.minimumHeight = 50;
        // Sized for about three rows, with a floor of 50 pixels.
        gd.heightHint = authTable.getItemHeight() * 3;
        authTable.setLayoutData(gd);
        UIUtils.createTableColumn(authTable, SWT.LEFT, "User");
        UIUtils.createTableColumn(authTable, SWT.LEFT, "Database");
        UIUtils.createTableColumn(authTable, SWT.LEFT, "Password");

        authTable.addListener(SWT.Resize, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                authTable.removeListener(SWT.Resize, this);
                UIUtils.packColumns(authTable, true);
            }
        });

        // Column 2 holds the password. Its editor is a password-style field filled from the row
        // data rather than from the masked cell. Saving stores the typed value in the data and
        // puts PASSWORD_MASK back in the cell: typing abc leaves the data at abc and the cell at
        // ***.
        final CustomTableEditor tableEditor = new CustomTableEditor(authTable) {
            @Override
            protected Control createEditor(Table table, int index, TableItem item) {
                final Text text = new Text(table, SWT.BORDER | ((index == 2) ? SWT.PASSWORD : SWT.NONE));
                if (index == 2) {
                    String password = (String) item.getData(DATA_ITEM_PASSWORD);
                    text.setText(password);
                } else {
                    text.setText(item.getText(index));
                }
                text.selectAll();
                return text;
            }

            @Override
            protected void saveEditorValue(Control control, int index, TableItem item) {
                String text = ((Text) control).getText();
                if (index == 2) {
                    item.setData(DATA_ITEM_PASSWORD, text);

                    text = PASSWORD_MASK;
                }
                item.setText(index, text);
            }
        };

        Composite authCtrl = UIUtils.createPlaceholder(credGroup, 1);
        // New credential rows start as user on database local, with an empty password in both cell
        // and data, so the password editor finds a String to put in its field.
        UIUtils.createPushButton(authCtrl, null, DBeaverIcons.getImage(UIIcon.ROW_ADD), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem item = new TableItem(authTable, SWT.NONE);
                item.setText(0, "user");
                item.setText(1, "local");
                item.setText(2, "");
                item.setData(DATA_ITEM_PASSWORD, "");
                authTable.setSelection(item);
                tableEditor.showEditor(item);
            }
        });
        // Removes the selected credential rows; isComplete does not depend on this table.
        UIUtils.createPushButton(authCtrl, null, DBeaverIcons.getImage(UIIcon.ROW_DELETE), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (TableItem item : authTable.getSelection()) {
                    item.dispose();
                }
            }
        });
    }

    private void reEnableSecurity() {
        // Index 0 (NONE) or no selection (-1) disables the credentials area; choosing the first
        // mechanism after NONE, at index 1, enables it.
        boolean enabled = mechanismCombo.getSelectionIndex() > 0;

        for (Control ctrl : credGroup.getChildren()) {
            // Each child is switched together with its descendants, which covers the table and
            // both buttons.
            UIUtils.enableWithChildren(ctrl, enabled);
        }
    }

    @Override
    public boolean isComplete() {
        // The page counts as complete as soon as one seed row exists; the contents of the fields
        // are not checked.
        if (seedsTable.getItemCount() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void loadSettings()
    {
        // Load values from new connection info
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();
        // Seeds are filled only into an empty table, so a repeated load keeps the rows already
        // shown instead of adding duplicates.
        if (seedsTable != null && seedsTable.getItemCount() == 0) {
            String defHost, defPort;
            // With no stored host, the first row falls back to localhost and the driver's default
            // port; otherwise the stored host and port make up row one.
            if (CommonUtils.isEmpty(connectionInfo.getHostName())) {
                defHost = "localhost";
                defPort = site.getDriver().getDefaultPort();
            } else {
                defHost = connectionInfo.getHostName();
                defPort = connectionInfo.getHostPort();
            }
            TableItem item = new TableItem(seedsTable, SWT.NONE);
            item.setText(0, defHost);
            item.setText(1, defPort);

            // Additional seeds are stored as numbered provider properties
            for (int i = 0; ; i++) {
                // Reading stops at the first missing index: seed0, seed1 and seed2 give three
                // extra rows, but a gap after seed0 hides every later seed; saveSettings writes
                // them without gaps.
                String seed = connectionInfo.getProviderProperty("seed" + i);
                if (seed == null) {
                    break;
                }
                String[] seedTokens = MongoUtils.extractSeedInfo(seed);
                TableItem seedItem = new TableItem(seedsTable, SWT.NONE);
                seedItem.setText(0, seedTokens[0]);
                seedItem.setText(1, seedTokens[1]);
            }
        }
        // An empty stored database name shows as local.
        if (CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            databaseNameText.setText("local");
        } else {
            databaseNameText.setText(connectionInfo.getDatabaseName());
        }
        // A missing replicaSet property leaves the field's current text unchanged.
        String replicaSet = connectionInfo.getProviderProperty("replicaSet");
        if (replicaSet != null) {
            replicaSetNameText.setText(replicaSet);
        }

        if (mechanismCombo != null) {
            // A missing mechanism property means NONE; setText on this read-only combo selects the
            // matching entry, whose index reEnableSecurity then reads.
            String mechanism = connectionInfo.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
            if (mechanism == null) {
                mechanism = "NONE";
            }
            mechanismCombo.setText(mechanism);
        }
        // Unlike seeds, credentials are always rebuilt from the configuration, with the real
        // password kept in row data and only the mask shown.
        authTable.removeAll();
        for (int i = 0; ; i++) {
            String auth = connectionInfo.getProviderProperty("@dbeaver-auth@" + i);
            if (auth == null) {
                break;
            }
            String[] authTokens = MongoUtils.extractAuthInfo(auth);
            TableItem item = new TableItem(authTable, SWT.NONE);
            item.setText(0, authTokens[0]);
            item.setText(1, authTokens[1]);
            item.setText(2, MongoConnectionPage.PASSWORD_MASK);
            item.setData(MongoConnectionPage.DATA_ITEM_PASSWORD, authTokens[2]);
        }

        // Runs after the combo is set, so the credentials area matches the loaded mechanism;
        // activated is set last, which turns on button updates for later seed edits.
        reEnableSecurity();
        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {

        // Remove old seeds and credentials
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        Map<String, String> providerProperties = connectionInfo.getProviderProperties();
        // Every provider property whose name starts with seed or @dbeaver-auth@ is removed first.
        // If seed0 to seed2 were stored and only two rows remain now, the stale seed1 and seed2
        // would otherwise be read back on the next load.
        for (Iterator<Map.Entry<String, String>> prop = providerProperties.entrySet().iterator(); prop.hasNext(); ) {
            String propName = prop.next().getKey();
            if (propName.startsWith("seed") || propName.startsWith("@dbeaver-auth@")) {
                prop.remove();
            }
        }

        int itemIndex = 0;
        // Row one becomes the host name and port; each later row n is saved as seed(n-1). For
        // example, rows A, B and C give host A, seed0 B and seed1 C.
        for (TableItem seedItem : seedsTable.getItems()) {
            if (itemIndex == 0) {
                connectionInfo.setHostName(seedItem.getText(0));
                connectionInfo.setHostPort(seedItem.getText(1));
            } else {
                connectionInfo.setProviderProperty("seed" + (itemIndex - 1), MongoUtils.saveSeedInfo(seedItem.getText(0), seedItem.getText(1)));
            }
            itemIndex++;
        }
        connectionInfo.setDatabaseName(databaseNameText.getText());
        // The replica set is always written, even when the field is empty.
        connectionInfo.setProviderProperty("replicaSet", replicaSetNameText.getText());

        int authIndex = 0;
        // Rows with an empty user name are skipped without advancing authIndex, which keeps the
        // numbering free of gaps for loadSettings: rows u1, empty and u3 are stored at indexes 0
        // and 1.
        for (TableItem item : authTable.getItems()) {
            String userName = item.getText(0);
            String userDB = item.getText(1);
            String userPassword = (String) item.getData(MongoConnectionPage.DATA_ITEM_PASSWORD);
            if (!CommonUtils.isEmpty(userName)) {
                connectionInfo.setProviderProperty("@dbeaver-auth@" + (authIndex++), MongoUtils.saveAuthInfo(userName, userDB, userPassword));
            }
        }

        // The mechanism is stored as the combo's text, for example NONE, under the same key
        // loadSettings reads.
        if (mechanismCombo != null) {
            connectionInfo.setProviderProperty("@dbeaver-mongo-cred-mechanism@", mechanismCombo.getText());
        }

        super.saveSettings(dataSource);
    }

    /**
     * Asks the wizard site to refresh its buttons after the seed list changes.
     */
    private void saveAndUpdate() {
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getSubPages() {
        // A new driver properties page, backed by this page, is created on each call.
        return new IDialogPage[]{new DriverPropertiesDialogPage(this)};
    }
}
