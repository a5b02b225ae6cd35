/* Stand-in for the host platform's SQLEditor: a plain SQL editor - the script text, an execution context
 * of its connection (its own when shouldUseSeparateConnection), and a results viewer. It calls the hooks
 * subclasses override in the host's order: init, doSetInput (then getEditorName), createPartControl
 * (isHideQueryText, createQueryResultsDecorator), checkConnected -> resolveIsolatedContextInstance ->
 * onDataSourceChange, processSQL (canProcessQueries) -> processQueries -> listener callbacks, dispose. */
package org.jkiss.dbeaver.ui.editors.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressListener;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.SQLQueryListener;
import org.jkiss.dbeaver.model.sql.SQLQueryResult;
import org.jkiss.dbeaver.model.sql.SQLScriptContext;
import org.jkiss.dbeaver.model.sql.SQLScriptElement;
import org.jkiss.dbeaver.model.sql.SqlJobResult;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetContainer;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.QueryResultsDecorator;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.jkiss.dbeaver.ui.editors.EditorUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class SQLEditor extends TextEditor implements IResultSetContainer {
    protected static final Log log = Log.getLog(SQLEditor.class);

    private DBPDataSourceContainer dataSourceContainer;
    private volatile DBCExecutionContext executionContext;
    private boolean isolatedContext;
    private ResultSetViewer resultsViewer;
    private final Consumer<DBCExecutionContext> defaultsListener = context -> {
        if (context == executionContext) {
            UIUtils.asyncExec(() -> onDataSourceChange(true));
        }
    };

    /**
     * Fixed to false in this stub, so the editor shares the data source's default context unless a
     * subclass overrides it; the host decides from the connection's separate-connection setting.
     */
    protected boolean shouldUseSeparateConnection(DBPDataSourceContainer container) {
        return false;
    }

    protected DBSInstance resolveIsolatedContextInstance(DBPDataSource dataSource) throws DBException {
        return dataSource.getDefaultInstance();
    }

    /** Called on the UI thread when the editor's execution context or its defaults changed. */
    protected void onDataSourceChange(boolean contextChanged) {
        if (dataSourceContainer != null) {
            setTitleToolTip(dataSourceContainer.getName());
        }
    }

    protected boolean isHideQueryText() {
        return false;
    }

    protected boolean canProcessQueries() {
        return executionContext != null;
    }

    protected String getEditorName() {
        return getEditorInput().getName();
    }

    protected QueryResultsDecorator createQueryResultsDecorator(boolean singleQuery) {
        return new QueryResultsDecorator() {
        };
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        DBExecUtils.addContextDefaultsListener(defaultsListener);
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        setPartName(getEditorName());
    }

    @Override
    public void createPartControl(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        super.createPartControl(sash);
        resultsViewer = new ResultSetViewer(sash, getSite(), this, createQueryResultsDecorator(true));
        if (isHideQueryText()) {
            sash.setMaximizedControl(resultsViewer.getControl());
        }
    }

    @Override
    public void dispose() {
        DBExecUtils.removeContextDefaultsListener(defaultsListener);
        closeContext();
        super.dispose();
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }

    public void setDataSourceContainer(DBPDataSourceContainer container) {
        if (container != dataSourceContainer) {
            closeContext();
            dataSourceContainer = container;
        }
    }

    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    /** Connects (when forceConnect) and opens the editor's context in a job, then reports to onFinish. */
    public void checkConnected(boolean forceConnect, DBRProgressListener onFinish) {
        DBPDataSourceContainer container = dataSourceContainer;
        if (container == null || (!forceConnect && !container.isConnected())) {
            return;
        }
        new AbstractJob("Connect to " + container.getName()) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                IStatus status = Status.OK_STATUS;
                try {
                    if (!container.isConnected()) {
                        container.connect(monitor, true, true);
                    }
                    if (executionContext == null) {
                        openContext(monitor, container);
                    }
                    UIUtils.asyncExec(() -> onDataSourceChange(true));
                } catch (Throwable e) {
                    status = GeneralUtils.makeExceptionStatus(e);
                }
                if (onFinish != null) {
                    onFinish.onTaskFinished(status);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    private void openContext(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        DBPDataSource dataSource = container.getDataSource();
        if (shouldUseSeparateConnection(container)) {
            executionContext = resolveIsolatedContextInstance(dataSource).openIsolatedContext(monitor, "SQLEditor <" + getEditorInput().getName() + ">");
            isolatedContext = true;
        } else {
            executionContext = dataSource.getDefaultInstance().getDefaultContext(false);
        }
    }

    private void closeContext() {
        if (executionContext != null && isolatedContext) {
            executionContext.close();
        }
        executionContext = null;
        isolatedContext = false;
    }

    /** Runs the editor's text: each statement separated by ';' is one query. */
    public void processSQL(boolean newTab, boolean script) {
        if (!canProcessQueries()) {
            return;
        }
        List<SQLScriptElement> queries = new ArrayList<>();
        // Splitting on every ';' also cuts inside string literals and comments, unlike the host,
        // which parses the script by the dialect's rules.
        for (String text : getDocumentProvider().getDocument(getEditorInput()).get().split(";")) {
            if (!text.isBlank()) {
                queries.add(new SQLQuery(text.trim()));
            }
        }
        if (!queries.isEmpty()) {
            processQueries(queries, script, newTab, false, true, null, new SQLScriptContext());
        }
    }

    /** Starts a job running the queries into the results viewer; false when nothing was started. */
    public boolean processQueries(List<SQLScriptElement> queries, boolean forceScript, boolean newTab, boolean export,
                                  boolean checkSession, SQLQueryListener queryListener, SQLScriptContext context) {
        DBCExecutionContext executionContext = this.executionContext;
        if (executionContext == null || resultsViewer == null) {
            return false;
        }
        // newTab, forceScript, export, checkSession and the script context are ignored in this
        // stub; the host uses them to choose result tabs, script mode and export.
        new AbstractJob("Execute SQL") {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                if (queryListener != null) {
                    queryListener.onStartScript();
                }
                DBCSession lastSession = null;
                Throwable error = null;
                for (SQLScriptElement element : queries) {
                    SQLQuery query = element instanceof SQLQuery sqlQuery ? sqlQuery : new SQLQuery(element.getText());
                    try (DBCSession session = executionContext.openSession(monitor, DBCExecutionPurpose.USER, "SQL query")) {
                        lastSession = session;
                        if (queryListener != null) {
                            queryListener.onStartQuery(session, query);
                        }
                        SQLQueryResult result = new SQLQueryResult(query);
                        try {
                            resultsViewer.readData(executionContext, session, new QueryDataContainer(executionContext, query), query.getText());
                        } catch (Throwable e) {
                            result.setError(e);
                            error = e;
                        }
                        if (queryListener != null) {
                            // The statistics given to the listener are always empty here, while
                            // the host reports the real counts and times.
                            queryListener.onEndQuery(session, result, new DBCStatistics());
                        }
                    }
                }
                if (queryListener != null) {
                    queryListener.onEndScript(new DBCStatistics(), error != null);
                    queryListener.onEndSqlJob(lastSession, error != null ? SqlJobResult.FAILURE : SqlJobResult.SUCCESS);
                }
                if (error != null) {
                    Throwable queryError = error;
                    UIUtils.asyncExec(() -> DBWorkbench.getPlatformUI().showError("SQL query", "Error executing query", queryError));
                }
                return Status.OK_STATUS;
            }
        }.schedule();
        return true;
    }

    @Override
    public DBPProject getProject() {
        IFile file = EditorUtils.getFileFromInput(getEditorInput());
        return file == null ? null : DBPPlatformDesktop.getInstance().getWorkspace().getProject(file.getProject());
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IResultSetController.class && resultsViewer != null) {
            return adapter.cast(resultsViewer);
        }
        return super.getAdapter(adapter);
    }

    /** The rows of one query, read through the editor's context; its parent is the context's default schema or catalog. */
    private static class QueryDataContainer implements DBSDataContainer {
        private final DBCExecutionContext context;
        private final SQLQuery query;

        QueryDataContainer(DBCExecutionContext context, SQLQuery query) {
            this.context = context;
            this.query = query;
        }

        @Override
        public DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver receiver, DBDDataFilter filter,
                                      long firstRow, long maxRows, long flags, int fetchSize) throws DBCException {
            // The filter, flags and fetch size are ignored in this stub, so filters and ordering
            // set in the viewer do not change the query, whereas the host applies the filter to
            // the query text.
            DBCStatistics statistics = new DBCStatistics();
            try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, query.getText(), false, false, false)) {
                statement.setLimit(firstRow, maxRows);
                statement.executeStatement();
                DBCResultSet resultSet = statement.openResultSet();
                if (resultSet != null) {
                    try (resultSet) {
                        receiver.fetchStart(session, resultSet, firstRow, maxRows);
                        long count = 0;
                        while (count < maxRows && resultSet.nextRow()) {
                            receiver.fetchRow(session, resultSet);
                            count++;
                        }
                        receiver.fetchEnd(session, resultSet);
                        statistics.setRowsFetched(count);
                    }
                }
            }
            return statistics;
        }

        @Override
        public String getName() {
            return query.getText();
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public DBSObject getParentObject() {
            DBCExecutionContextDefaults<?, ?> defaults = context.getContextDefaults();
            if (defaults == null) {
                return null;
            }
            return defaults.getDefaultSchema() != null ? defaults.getDefaultSchema() : defaults.getDefaultCatalog();
        }

        @Override
        public DBPDataSource getDataSource() {
            return context.getDataSource();
        }

        @Override
        public boolean isPersisted() {
            return false;
        }
    }
}
