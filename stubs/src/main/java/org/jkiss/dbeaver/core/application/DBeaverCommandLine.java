// Stand-in for the host platform's command line handling (org.jkiss.dbeaver.core.application.DBeaverCommandLine):
// options are registered under the extension point org.jkiss.dbeaver.commandLine
// (<parameter name="license" hasArg="true" handler="..."/>); a registered option found in the program
// arguments is handed, with its value, to its handler.
package org.jkiss.dbeaver.core.application;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class DBeaverCommandLine {

    public static final String EXTENSION_ID = "org.jkiss.dbeaver.commandLine";

    public interface ParameterHandler {
        void handleParameter(String name, String value);
    }

    public static void handleCommandLine(String[] args) throws CoreException {
        if (args == null) {
            return;
        }
        IConfigurationElement[] params = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_ID);
        for (int i = 0; i < args.length; i++) {
            for (IConfigurationElement param : params) {
                String name = param.getAttribute("name");
                if (args[i].equals("-" + name)) {
                    String value = Boolean.parseBoolean(param.getAttribute("hasArg")) && i + 1 < args.length ? args[++i] : null;
                    ((ParameterHandler) param.createExecutableExtension("handler")).handleParameter(name, value);
                    break;
                }
            }
        }
    }
}
