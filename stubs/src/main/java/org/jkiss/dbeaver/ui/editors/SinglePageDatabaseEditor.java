// Stand-in for the host platform's one-page database editor (org.jkiss.dbeaver.ui.editors.SinglePageDatabaseEditor).
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/**
 * An editor part that hands building its control to createEditorControl and takes the execution
 * context from its typed input. In this stub saving does nothing and the editor never reports
 * dirty.
 */
public abstract class SinglePageDatabaseEditor<INPUT extends IDatabaseEditorInput> extends EditorPart {

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
    }

    @Override
    public void createPartControl(Composite parent) {
        createEditorControl(parent);
    }

    public abstract void createEditorControl(Composite parent);

    public abstract void refreshPart(Object source, boolean force);

    @SuppressWarnings("unchecked")
    @Override
    public INPUT getEditorInput() {
        return (INPUT) super.getEditorInput();
    }

    public DBCExecutionContext getExecutionContext() {
        return getEditorInput().getExecutionContext();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
