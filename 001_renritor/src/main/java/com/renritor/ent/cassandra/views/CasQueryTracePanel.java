/*
 * Shows the server-side trace of the last executed query in a result-set panel with an Events tab
 * and an Info tab. createContents builds the widgets and must run before refresh, which is what
 * activatePanel calls. refresh compares the model's current trace with lastTrace. For a new
 * CasQueryTrace it clears both tables and fills the host and consistency fields at once from the
 * ExecutionInfo, then starts a background job that fetches the trace and hands it to
 * loadQueryTrace on the UI thread. lastTrace is shared between refresh and that callback, which
 * loads events only while the trace is still current.
 */
package com.renritor.ent.cassandra.views;

import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.QueryTrace;
import com.renritor.ent.cassandra.exec.CasQueryTrace;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.core.DBeaverUI;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPanel;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class CasQueryTracePanel implements IResultSetPanel {

    private static final Log log = Log.getLog(CasQueryTracePanel.class);

    public static final String PANEL_ID = "cassandra-query-trace";
    public static final String LABEL_NA = "N/A";

    private IResultSetPresentation presentation;
    private Table eventsTable;
    private CasQueryTrace lastTrace;
    private Text textQueriedHost;
    private Text textConsistencyLevel;
    private Table triedHostsTable;

    public CasQueryTracePanel() {
    }

    @Override
    public String getPanelTitle() {
        return "Query Trace";
    }

    @Override
    public DBPImage getPanelImage() {
        return UIIcon.PANEL_METADATA;
    }

    @Override
    public String getPanelDescription() {
        return "Cassandra query trace info";
    }

    @Override
    public Control createContents(IResultSetPresentation presentation, Composite parent) {
        this.presentation = presentation;

        TabFolder traceFolders = new TabFolder(parent, SWT.TOP | SWT.FLAT);
        traceFolders.setLayoutData(new GridData(GridData.FILL_BOTH));

        TabItem eventsTab = new TabItem(traceFolders, SWT.NONE);
        eventsTab.setText("Events");
        // Column order here fixes the indices 0 to 3 used by loadQueryTrace.
        eventsTable = new Table(traceFolders, SWT.FULL_SELECTION);
        eventsTable.setLinesVisible(true);
        eventsTable.setHeaderVisible(true);
        UIUtils.createTableColumn(eventsTable, SWT.NONE, "Event");
        UIUtils.createTableColumn(eventsTable, SWT.NONE, "Time");
        UIUtils.createTableColumn(eventsTable, SWT.NONE, "Source");
        UIUtils.createTableColumn(eventsTable, SWT.NONE, "Thread");

        // The columns are packed while still empty; loadQueryTrace packs them again once rows
        // exist.
        UIUtils.packColumns(eventsTable);
        eventsTab.setControl(eventsTable);

        TabItem infoTab = new TabItem(traceFolders, SWT.NONE);
        infoTab.setText("Info");
        Composite infoPH = new Composite(traceFolders, SWT.NONE);
        // Two columns hold label and control pairs, and createControlLabel takes one cell, so the
        // tried-hosts table lands beside its label.
        infoPH.setLayout(new GridLayout(2, false));
        infoTab.setControl(infoPH);

        textQueriedHost = UIUtils.createLabelText(infoPH, "Queried host", "", SWT.READ_ONLY, new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.createControlLabel(infoPH, "Tried hosts");
        triedHostsTable = new Table(infoPH, SWT.BORDER | SWT.FULL_SELECTION);
        triedHostsTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        textConsistencyLevel = UIUtils.createLabelText(infoPH, "Consistency level", "", SWT.READ_ONLY, new GridData(GridData.FILL_HORIZONTAL));


        return traceFolders;
    }

    @Override
    public void activatePanel() {
        refresh(false);

    }

    @Override
    public void deactivatePanel() {

    }

    @Override
    public void refresh(boolean force) {
        // Any failure while reading the model or filling widgets is logged rather than passed to
        // the caller, including a presentation not yet set by createContents.
        try {
            DBCTrace trace = presentation.getController().getModel().getTrace();
            // Identity check: the same trace object, or null both times, means there is nothing
            // new to show.
            if (trace == lastTrace) {
                return;
            }
            // Traces of any other kind, and null, leave the panel and lastTrace as they are.
            if (trace instanceof CasQueryTrace) {
                lastTrace = (CasQueryTrace) trace;

                eventsTable.removeAll();
                triedHostsTable.removeAll();

                final ExecutionInfo ei = ((CasQueryTrace) trace).getExecutionInfo();

                // A missing host or consistency level shows as N/A instead of failing on toString.
                textQueriedHost.setText(ei.getQueriedHost() == null ? LABEL_NA : ei.getQueriedHost().toString());
                textConsistencyLevel.setText(ei.getAchievedConsistencyLevel() == null ? LABEL_NA : ei.getAchievedConsistencyLevel().toString());
                for (Host host : ei.getTriedHosts()) {
                    TableItem item = new TableItem(triedHostsTable, SWT.NONE);
                    item.setText(host.toString());
                }

                // setUser(false) marks the job as not user-initiated, and refresh returns right
                // after scheduling it, so the fetch does not hold the UI thread.
                new AbstractJob("Get Cassandra query trace") {
                    {
                        setUser(false);
                    }
                    private ListenableFuture<QueryTrace> traceFuture;
                    @Override
                    protected IStatus run(DBRProgressMonitor monitor) {
                        try {
                            Thread.sleep(500);

                            traceFuture = ei.getQueryTraceAsync();
                            // Waits up to 20 seconds; a timeout, failure or cancellation throws,
                            // and the catch below turns it into an error status.
                            final QueryTrace queryTrace = traceFuture.get(20, TimeUnit.SECONDS);
                            // The result is discarded; the call makes any work the driver does to
                            // obtain events happen on this job thread rather than inside the UI
                            // callback.
                            queryTrace.getEvents();
                            // syncExec runs the block on the UI thread, where widgets may be
                            // touched, and waits for it to finish.
                            DBeaverUI.syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // A later query's trace may have cleared the table meanwhile.
                                    if (trace == lastTrace) {
                                        loadQueryTrace(queryTrace);
                                    }
                                }
                            });
                            return Status.OK_STATUS;
                        } catch (Exception e) {
                            return GeneralUtils.makeExceptionStatus(e);
                        }
                    }

                    @Override
                    protected void canceling() {
                        // The trace request is not started yet while the job is still sleeping
                        if (traceFuture != null) {
                            // Cancelling with interruption makes the pending get throw, which ends
                            // the job with an error status.
                            traceFuture.cancel(true);
                        }
                    }
                }.schedule();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void loadQueryTrace(QueryTrace queryTrace) {
        // The panel can be closed while the job runs, and touching a disposed table would throw.
        if (eventsTable.isDisposed()) {
            return;
        }
        // Redraw is off while rows are added and is turned back on in finally, even if a row
        // fails.
        eventsTable.setRedraw(false);
        try {
            for (QueryTrace.Event event : queryTrace.getEvents()) {
                TableItem item = new TableItem(eventsTable, SWT.NONE);
                item.setText(0, event.getDescription());
                // Elapsed time on the source in microseconds, shown as a plain number: 1520
                // appears as 1520, that is 1.52 ms.
                item.setText(1, String.valueOf(event.getSourceElapsedMicros()));
                item.setText(2, event.getSource() == null ? LABEL_NA : event.getSource().toString());
                item.setText(3, event.getThreadName() == null ? LABEL_NA : event.getThreadName());
            }
            for (TableColumn column : eventsTable.getColumns()) {
                column.pack();
            }
        } finally {
            eventsTable.setRedraw(true);
        }
    }

    @Override
    public void contributeActions(ToolBarManager manager) {

    }

}
