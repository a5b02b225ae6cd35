// Stand-in for the host platform's database editor input (org.jkiss.dbeaver.ui.editors.IDatabaseEditorInput).
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.ui.IEditorInput;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface IDatabaseEditorInput extends IEditorInput {
    DBCExecutionContext getExecutionContext();
}
