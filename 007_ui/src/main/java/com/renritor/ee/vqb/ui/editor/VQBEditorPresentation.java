package com.renritor.ee.vqb.ui.editor;

import com.renritor.ee.vqb.ui.editor.panel.VQBEditorQueryPanel;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/**
 * The visual query builder as a view of an SQL editor: the builder and its query panel. The builder
 * writes the query it generates into the editor's document.
 */
public class VQBEditorPresentation {

    private final IEditorPart sqlEditor;
    private final IDocument sqlDocument;
    private final VQBEditor vqbEditor;
    private VQBEditorQueryPanel queryPanel;

    public VQBEditorPresentation(IEditorPart sqlEditor, IDocument sqlDocument) {
        this.sqlEditor = sqlEditor;
        this.sqlDocument = sqlDocument;
        this.vqbEditor = new VQBEditor(this);
    }

    public void createControl(Composite parent) {
        queryPanel = new VQBEditorQueryPanel(this, parent);
    }

    public IEditorPart getSQLEditor() {
        return sqlEditor;
    }

    public IDocument getSQLDocument() {
        return sqlDocument;
    }

    public VQBEditor getVQBEditor() {
        return vqbEditor;
    }

    public VQBEditorQueryPanel getQueryPanel() {
        return queryPanel;
    }
}
