package com.renritor.ee.vqb.ui.editor;

import com.renritor.ee.vqb.ui.editor.panel.VQBEditorQueryPanel;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ui.editors.sql.SQLEditor;

/**
 * The visual query builder as a view of an SQL editor: the builder and its query panel.
 */
public class VQBEditorPresentation {

    private final SQLEditor sqlEditor;
    private final VQBEditor vqbEditor;
    private VQBEditorQueryPanel queryPanel;

    public VQBEditorPresentation(SQLEditor sqlEditor) {
        this.sqlEditor = sqlEditor;
        this.vqbEditor = new VQBEditor(this);
    }

    public void createControl(Composite parent) {
        queryPanel = new VQBEditorQueryPanel(this, parent);
    }

    public SQLEditor getSQLEditor() {
        return sqlEditor;
    }

    public VQBEditor getVQBEditor() {
        return vqbEditor;
    }

    public VQBEditorQueryPanel getQueryPanel() {
        return queryPanel;
    }
}
