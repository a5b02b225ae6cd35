/* Replacement for the remote resource manager server (which can't be had): keeps the resources it is
 * given in the project's folder on this machine. */
package org.jkiss.dbeaver.model.rm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.jkiss.dbeaver.DBException;

public class LocalRMController implements RMController {
    private final Function<String, Path> projectFolders;

    /** projectFolders gives the folder of a project id, or null for an unknown project. */
    public LocalRMController(Function<String, Path> projectFolders) {
        this.projectFolders = projectFolders;
    }

    @Override
    public void setResourceContents(String projectId, String resourcePath, byte[] data, boolean forceOverwrite) throws DBException {
        Path folder = projectFolders.apply(projectId);
        if (folder == null) {
            throw new DBException("Project '" + projectId + "' not found");
        }
        Path file = folder.resolve(resourcePath).normalize();
        if (!file.startsWith(folder.normalize())) {
            throw new DBException("Resource path '" + resourcePath + "' is outside of the project");
        }
        if (!forceOverwrite && Files.exists(file)) {
            throw new DBException("Resource '" + resourcePath + "' already exists");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw new DBException("Cannot write resource '" + resourcePath + "'", e);
        }
    }
}
