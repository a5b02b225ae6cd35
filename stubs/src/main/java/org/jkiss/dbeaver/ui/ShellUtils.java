/* Stand-in for the host platform's org.jkiss.dbeaver.ui.ShellUtils. */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.program.Program;

public class ShellUtils {

    /** Opens a file or URL with the program the desktop associates with it. */
    public static boolean launchProgram(String path) {
        return Program.launch(path);
    }
}
