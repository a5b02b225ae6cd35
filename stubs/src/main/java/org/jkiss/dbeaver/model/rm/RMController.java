/* Stand-in for the host platform's RMController: the resource manager that stores a project's resources. */
package org.jkiss.dbeaver.model.rm;

import org.jkiss.dbeaver.DBException;

public interface RMController {
    /** Stores data as the resource at path (relative to the project); an existing one is replaced only when forceOverwrite. */
    void setResourceContents(String projectId, String resourcePath, byte[] data, boolean forceOverwrite) throws DBException;
}
