package examples;

import com.renritor.net.auth.iam.AuthModelIAMAbstract;
import com.renritor.ui.auth.iam.AuthModelIAMConfigurator;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.registry.auth.AuthModelDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * 010_iam: the AWS IAM auth screen on a connection. Profiles come from the local AWS profile file
 * (AWS_CONFIG_FILE / AWS_SHARED_CREDENTIALS_FILE), regions from the SDK.
 * <p>
 * Usage: IAMAuthExample [iam.profile_name=dev iam.region=eu-west-1 user=... ...] [--close-after SECONDS]
 */
public class IAMAuthExample {

    public static void main(String[] args) {
        ((DesktopPlatform) DBWorkbench.getPlatform()).getDataSourceProviderRegistry().addAuthModel(
            new AuthModelDescriptor("aws_iam", "AWS IAM", new AuthModelIAMAbstract() { }));
        DataSourceDescriptor ds = AuthScreenDialog.connection(DriverDescriptor.NULL_DRIVER, "aws_iam", args);
        AuthModelIAMConfigurator configurator = new AuthModelIAMConfigurator();
        new AuthScreenDialog("AWS IAM authentication", 2, panel -> {
            configurator.createControl(panel, null, () -> { });
            configurator.loadSettings(ds);
        }, () -> {
            configurator.saveSettings(ds);
            AuthScreenDialog.print(ds);
        }, args).show();
    }
}
