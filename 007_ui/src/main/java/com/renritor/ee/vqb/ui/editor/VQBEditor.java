package com.renritor.ee.vqb.ui.editor;

import com.renritor.ee.vqb.ui.builder.VQBQueryInfo;
import com.renritor.ee.vqb.ui.builder.VQBQueryParser;
import com.renritor.ee.vqb.ui.editor.panel.VQBEditorQueryPanel;

import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.ext.erd.model.EntityDiagram;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.runtime.ui.DBUserInterface;

/**
 * The visual query builder of one SQL editor: the query it edits, the diagram of its tables, and the
 * generator that writes the edited query back to the SQL text.
 */
public class VQBEditor {

    private final VQBEditorPresentation presentation;
    private VQBQueryInfo queryInfo;
    private EntityDiagram diagram = new EntityDiagram();
    private boolean generatorScheduled;

    VQBEditor(VQBEditorPresentation presentation) {
        this.presentation = presentation;
    }

    public VQBQueryInfo getQueryInfo() {
        return queryInfo;
    }

    public EntityDiagram getDiagram() {
        return diagram;
    }

    /**
     * Opens a query in the builder: its tables become the diagram. A text that is not a SELECT the
     * parser understands is reported and the builder keeps what it had.
     */
    public boolean loadQuery(SQLQuery query) {
        VQBQueryInfo newInfo = parse(query);
        if (newInfo == null) {
            return false;
        }
        queryInfo = newInfo;
        diagram = new EntityDiagram();
        new VQBQueryParser(queryInfo).loadDiagramFromQuery(new VoidProgressMonitor(), diagram);
        refreshPanels();
        return true;
    }

    /**
     * The SQL text changed outside the builder: the diagram keeps its tables and joins, and its
     * checked columns follow the new select list.
     */
    public boolean updateQuery(SQLQuery query) {
        VQBQueryInfo newInfo = parse(query);
        if (newInfo == null) {
            return false;
        }
        queryInfo = newInfo;
        new VQBQueryParser(queryInfo).updateDiagramFromQuery(new VoidProgressMonitor(), diagram);
        refreshPanels();
        return true;
    }

    /**
     * Regenerates the SQL text and the diagram once the current UI event is done, so that several
     * edits in a row give one regeneration.
     */
    public void scheduleQueryGenerator() {
        if (!generatorScheduled) {
            generatorScheduled = true;
            Display.getCurrent().asyncExec(this::generateQuery);
        }
    }

    private void generateQuery() {
        generatorScheduled = false;
        String text = queryInfo.generateQueryText();
        diagram = new EntityDiagram();
        new VQBQueryParser(queryInfo).loadDiagramFromQuery(new VoidProgressMonitor(), diagram);
        presentation.getSQLDocument().set(text);
        refreshPanels();
    }

    private VQBQueryInfo parse(SQLQuery query) {
        VQBQueryInfo newInfo = new VQBQueryInfo(query);
        if (newInfo.getParsedQuery() == null) {
            DBUserInterface.getInstance().showError("Visual query builder", "Can't parse query", newInfo.getParseError());
            return null;
        }
        return newInfo;
    }

    private void refreshPanels() {
        VQBEditorQueryPanel queryPanel = presentation.getQueryPanel();
        if (queryPanel != null) {
            queryPanel.refreshFromStatement(false);
        }
    }
}
