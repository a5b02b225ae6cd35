// Stand-in for the host platform's server session list (org.jkiss.dbeaver.ui.views.session.SessionManagerViewer):
// a toolbar, a table of what the manager's getSessions answers for the viewer's options (or its error) and a
// status line.
package org.jkiss.dbeaver.ui.views.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.UIUtils;

public class SessionManagerViewer<SESSION extends DBAServerSession> {
    private final DBAServerSessionManager<SESSION> manager;
    private final Composite composite;
    private final Table sessionTable;
    private final Label statusLabel;
    private final List<SESSION> sessions = new ArrayList<>();

    public SessionManagerViewer(IWorkbenchPart part, Composite parent, DBAServerSessionManager<SESSION> manager) {
        this.manager = manager;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL | SWT.RIGHT);
        contributeToToolbar(manager, toolBar);
        toolBar.createControl(composite);

        sessionTable = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        sessionTable.setHeaderVisible(true);
        sessionTable.setLinesVisible(true);
        sessionTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Only two columns, the session's string form and its active query, unlike the host, which
        // shows a column per session property.
        UIUtils.createTableColumn(sessionTable, SWT.LEFT, "Session").setWidth(250);
        UIUtils.createTableColumn(sessionTable, SWT.LEFT, "Query").setWidth(300);
        sessionTable.addListener(SWT.Selection, e -> onSessionSelect(getSelectedSession()));

        statusLabel = new Label(composite, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    protected void contributeToToolbar(DBAServerSessionManager<SESSION> sessionManager, IContributionManager contributionManager) {
    }

    protected void onSessionSelect(DBAServerSession session) {
    }

    protected Map<String, Object> getSessionOptions() {
        return Collections.emptyMap();
    }

    public Control getControl() {
        return composite;
    }

    public String getStatusText() {
        return statusLabel.getText();
    }

    public List<SESSION> getSessions() {
        return sessions;
    }

    public DBAServerSession getSelectedSession() {
        int index = sessionTable.getSelectionIndex();
        return index < 0 ? null : sessions.get(index);
    }

    /**
     * Reads the sessions synchronously on the calling thread with a void monitor, so the read
     * cannot be cancelled; the host loads the list in a background job.
     */
    public void refreshSessions() {
        sessions.clear();
        sessionTable.removeAll();
        try (DBCSession session = openSession("Retrieve server sessions")) {
            sessions.addAll(manager.getSessions(session, getSessionOptions()));
            for (SESSION s : sessions) {
                new TableItem(sessionTable, SWT.NONE).setText(new String[] { String.valueOf(s), String.valueOf(s.getActiveQuery()) });
            }
            statusLabel.setText(sessions.size() + " session(s)");
        } catch (DBException e) {
            statusLabel.setText(e.getMessage());
        }
        onSessionSelect(null);
        composite.layout(true, true);
    }

    @SuppressWarnings("unchecked")
    public void alterSession(DBAServerSession target, Map<String, Object> options) {
        try (DBCSession session = openSession("Alter server session")) {
            manager.alterSession(session, (SESSION) target, options);
        } catch (DBException e) {
            statusLabel.setText(e.getMessage());
            return;
        }
        refreshSessions();
    }

    private DBCSession openSession(String task) {
        DBCExecutionContext context = manager.getDataSource().getDefaultInstance().getDefaultContext(false);
        return context.openSession(new VoidProgressMonitor(), DBCExecutionPurpose.UTIL, task);
    }

    public void dispose() {
        composite.dispose();
    }
}
