/* Stand-in for the host platform's EditorUtils: the workspace file behind an editor input. */
package org.jkiss.dbeaver.ui.editors;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class EditorUtils {
    private static final Map<IEditorInput, IFile> linkedFiles = Collections.synchronizedMap(new WeakHashMap<>());

    public static IFile getFileFromInput(IEditorInput input) {
        IFile linked = linkedFiles.get(input);
        if (linked != null) {
            return linked;
        }
        if (input instanceof IFileEditorInput fileInput) {
            return fileInput.getFile();
        }
        return input == null ? null : Adapters.adapt(input, IFile.class);
    }

    /** Ties an input that has no file of its own (e.g. a text in memory) to a workspace file. */
    public static void setInputInputFile(IEditorInput input, IFile file) {
        linkedFiles.put(input, file);
    }
}
