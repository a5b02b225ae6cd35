package examples;

import com.renritor.ui.auth.krb5.AuthModelKerberosConfigurator;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * 011_krb5: the Kerberos auth screen on a connection. With no krb5.realm / krb5.kdc_server given,
 * they come from the krb5.conf named by KRB5_CONFIG. The driver shows the service name and SSL rows.
 * <p>
 * Usage: KerberosAuthExample [krb5.user=alice krb5.use_keytab=true ...] [--close-after SECONDS]
 */
public class KerberosAuthExample {

    public static void main(String[] args) {
        DriverDescriptor driver = new DriverDescriptor("hive", "Hive");
        driver.setDriverParameter("krb5.show-service", "true");
        driver.setDriverParameter("krb5.show-ssl-jks", "true");
        DataSourceDescriptor ds = AuthScreenDialog.connection(driver, "kerberos", args);
        AuthModelKerberosConfigurator configurator = new AuthModelKerberosConfigurator();
        new AuthScreenDialog("Kerberos authentication", 2, panel -> {
            configurator.createControl(panel, null, () -> { });
            configurator.loadSettings(ds);
        }, () -> {
            configurator.saveSettings(ds);
            AuthScreenDialog.print(ds);
        }, args).show();
    }
}
