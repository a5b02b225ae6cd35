/*
 * Shows the operations of a MongoDB data source in a session manager viewer, backed by an
 * MGOperationManager built from the editor's execution context. The viewer's toolbar carries a
 * kill action, enabled only while an operation is selected, and a toggle that flips the showAll
 * field and refreshes. The viewer reads showAll through getSessionOptions each time it loads the
 * list, so the toggle takes effect on the refresh that follows.
 */
package com.renritor.ent.mongodb.views;

import com.renritor.ent.mongodb.model.MGOperation;
import com.renritor.ent.mongodb.model.MGOperationManager;
import com.renritor.ent.mongodb.model.MongoDataSource;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.IDatabaseEditorInput;
import org.jkiss.dbeaver.ui.editors.SinglePageDatabaseEditor;
import org.jkiss.dbeaver.ui.views.session.SessionManagerViewer;

public class MongoOperationEditor extends SinglePageDatabaseEditor<IDatabaseEditorInput> {

    private SessionManagerViewer sessionsViewer;
    private KillSessionAction killSessionAction;
    private ShowAllConnectionsAction showAllConnectionsAction;

    /**
     * Starts false, so the first list shows active operations only.
     */
    private boolean showAll = false;

    @Override
    public void dispose()
    {
        // The viewer is disposed before the base editor.
        sessionsViewer.dispose();
        super.dispose();
    }

    public void createEditorControl(Composite parent)
    {
        // The actions are created before the viewer because its toolbar override adds these
        // fields.
        killSessionAction = new KillSessionAction();
        showAllConnectionsAction = new ShowAllConnectionsAction();

        sessionsViewer = new SessionManagerViewer<MGOperation>(this, parent,
                new MGOperationManager((MongoDataSource) getExecutionContext().getDataSource())) {
            @Override
            protected void contributeToToolbar(DBAServerSessionManager sessionManager, IContributionManager contributionManager)
            {
                contributionManager.add(killSessionAction);
                contributionManager.add(showAllConnectionsAction);
                contributionManager.add(new Separator());
            }

            @Override
            protected void onSessionSelect(DBAServerSession session)
            {
                super.onSessionSelect(session);
                // Kill is available only while an operation is selected.
                killSessionAction.setEnabled(session != null);
            }

            @Override
            protected Map<String, Object> getSessionOptions()
            {
                // The list asks for all operations, or for the active ones only.
                return Collections.singletonMap(MGOperationManager.OPTION_SHOW_ALL, showAll);
            }
        };
        // Loads the list once, right after the viewer is built.
        sessionsViewer.refreshSessions();
    }

    @Override
    public void refreshPart(Object source, boolean force)
    {
        sessionsViewer.refreshSessions();
    }

    @Override
    public void setFocus()
    {
        // Focus can be requested before the viewer exists, and the null check skips it in that
        // case.
        if (sessionsViewer != null) {
            sessionsViewer.getControl().setFocus();
        }
    }

    private class KillSessionAction extends Action {
        KillSessionAction() {
            super("Kill operation", UIUtils.getShardImageDescriptor("IMG_ELCL_STOP"));
        }
        @Override
        public void run() {
            MGOperation session = (MGOperation) sessionsViewer.getSelectedSession();

            // Asks for confirmation, naming the operation id, and only then sends a kill=true
            // change for the selected operation to the manager.
            if (session != null && UIUtils.confirmAction(getSite().getShell(), getText(),
                    "Do you want to kill operation " + session.getId() + "?")) {
                sessionsViewer.alterSession(
                        sessionsViewer.getSelectedSession(),
                        Collections.singletonMap("kill", Boolean.TRUE));
            }
        }
    }

    private class ShowAllConnectionsAction extends Action {
        ShowAllConnectionsAction() {
            super("Show Active/All Connections", UIUtils.getShardImageDescriptor("IMG_DEF_VIEW"));
        }
        @Override
        public void run() {
            // Each run switches between active and all operations and reloads the list with the
            // new option.
            showAll = !showAll;
            sessionsViewer.refreshSessions();
        }
    }

}
