/*
 * Provides the SSL settings page for a network handler configuration. createControl builds a
 * trust-store group and a client-authentication group. loadSettings copies four properties from
 * the configuration into the controls, and saveSettings writes the controls back under the same
 * four keys. Load and save must use the same key for each control or saved values will not come
 * back, and the keys must match what the consumer of the configuration reads. createControl has to
 * run before either settings method, because both use the fields it sets.
 */
package com.renritor.ent.cassandra.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpen;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.dialogs.net.SSLConfiguratorAbstractUI;
import org.jkiss.utils.CommonUtils;

/**
 * SSL configurator
 */
public class CasSSLConfigurator extends SSLConfiguratorAbstractUI {

    private TextWithOpen trustStorePath;
    private Text trustStorePassword;
    private TextWithOpen clientCertPath;
    private TextWithOpen clientKeyPath;
 
    public CasSSLConfigurator() {
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.minimumHeight = 200;
        composite.setLayoutData(gd);

        UIUtils.createControlLabel(composite, "You can choose SSL context configuration type");

        {
             //Trust store panel
            final Group certGroup = UIUtils.createControlGroup(composite, "Trust Store", 2, GridData.FILL_HORIZONTAL, -1);

            UIUtils.createControlLabel(certGroup, "Client Trust Store");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.minimumWidth = 130;
            trustStorePath = new TextWithOpenFile(certGroup, "Client Trust Store", new String[]{"*.*", "*.jks", "*"});
            trustStorePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // createLabelText adds the label and the text box as one row; the password style masks
            // the typed characters.
            trustStorePassword = UIUtils.createLabelText(certGroup, "Trust Store password", "", SWT.BORDER | SWT.PASSWORD);
            // A fixed width hint with beginning alignment keeps the password box at 130 pixels
            // instead of stretching across the group.
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.widthHint = 130;
            trustStorePassword.setLayoutData(gd);

            CLabel trustStoreInfoLabel = UIUtils.createInfoLabel(certGroup, "Trust store file must be in Java KeyStore format (jks)");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            // Spanning both columns gives the note a full row of its own instead of taking a
            // control cell.
            gd.horizontalSpan = 2;
            trustStoreInfoLabel.setLayoutData(gd);
        }

        {
            final Group clientAuthGroup = UIUtils.createControlGroup(composite, "Client Authentication", 2, GridData.FILL_HORIZONTAL, -1);

            UIUtils.createControlLabel(clientAuthGroup, "Client Certificate");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.minimumWidth = 130;
            clientCertPath = new TextWithOpenFile(clientAuthGroup, "Client Certificate", new String[]{"*.*", "*.crt", "*"});
            clientCertPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            UIUtils.createControlLabel(clientAuthGroup, "Client Key");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.minimumWidth = 130;
            clientKeyPath = new TextWithOpenFile(clientAuthGroup, "Client Key", new String[]{"*.*", "*.key", "*"});
            clientKeyPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            CLabel clientAuthInfoLabel = UIUtils.createInfoLabel(clientAuthGroup, "Use it if you have client certificate and private key");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            clientAuthInfoLabel.setLayoutData(gd);

        }
    }

    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        // notEmpty turns a missing property into an empty string, so the text setters never
        // receive null.
        trustStorePath.setText(CommonUtils.notEmpty(configuration.getProperties().get("ssl.trustStore")));
        trustStorePassword.setText(CommonUtils.notEmpty(configuration.getProperties().get("ssl.trustStorePassword")));
        clientCertPath.setText(CommonUtils.notEmpty(configuration.getProperties().get("ssl.client.cert")));
        clientKeyPath.setText(CommonUtils.notEmpty(configuration.getProperties().get("ssl.client.key")));
    }

    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        // All four keys are always written, so a cleared field is stored as an empty string rather
        // than removed.
        configuration.getProperties().put("ssl.trustStore", trustStorePath.getText());
        configuration.getProperties().put("ssl.trustStorePassword", trustStorePassword.getText());
        configuration.getProperties().put("ssl.client.cert", clientCertPath.getText());
        configuration.getProperties().put("ssl.client.key", clientKeyPath.getText());
    }

}
