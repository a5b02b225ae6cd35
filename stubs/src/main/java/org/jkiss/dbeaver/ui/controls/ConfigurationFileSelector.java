/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.ConfigurationFileSelector: a configuration file field.
   In a distributed program the server cannot read the user's files, so the chosen file's content is taken instead of its path
   (Base64 for binary files). */
package org.jkiss.dbeaver.ui.controls;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class ConfigurationFileSelector extends TextWithOpenFile {

    private final boolean binary;
    private final boolean showContent;

    public ConfigurationFileSelector(Composite parent, String title, String[] filterExt) {
        this(parent, title, filterExt, false);
    }

    public ConfigurationFileSelector(Composite parent, String title, String[] filterExt, boolean binary) {
        this(parent, title, filterExt, binary, true);
    }

    public ConfigurationFileSelector(Composite parent, String title, String[] filterExt, boolean binary, boolean showContent) {
        super(parent, title, filterExt, false);
        this.binary = binary;
        this.showContent = showContent;
    }

    /** True when the field holds the file's content rather than its path. */
    protected boolean isShowFileContentEditor() {
        return showContent && DBWorkbench.isDistributed();
    }

    @Override
    protected void fileSelected(String path) {
        if (!isShowFileContentEditor()) {
            super.fileSelected(path);
            return;
        }
        try {
            byte[] content = Files.readAllBytes(Path.of(path));
            setText(binary ? Base64.getEncoder().encodeToString(content) : new String(content, StandardCharsets.UTF_8));
        } catch (IOException e) {
            DBWorkbench.getPlatformUI().showError("File read error", "Cannot read " + path, e);
        }
    }
}
