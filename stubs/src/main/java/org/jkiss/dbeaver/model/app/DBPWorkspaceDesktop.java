/* Stand-in for the host platform's desktop workspace: the projects of the Eclipse workspace. */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.resources.IProject;

public interface DBPWorkspaceDesktop {

    DBPProject getProject(IProject project);
}
