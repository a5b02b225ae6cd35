/*
 * Opens a dataset file in an SQL editor. doSetInput parses the file into queries, joins their text
 * into one script and picks a connection. The first time an execution context appears,
 * onDataSourceChange starts processing that script. Each run goes through a
 * DataSetQueriesJobContext, which first brings the context's default catalog and schema in line
 * with the first query and only then launches the inherited query job, forwarding listener events
 * to the caller. Only one such context exists at a time; it is held in currentJobContext and
 * cleared when its job ends. A workspace listener follows the file when it is moved and closes the
 * editor when the file is deleted.
 */
package com.renritor.ui.editors.dataset;

import com.renritor.model.dataset.DBDDataSetQuery;
import com.renritor.model.dataset.storage.DatasetStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.SQLQueryListener;
import org.jkiss.dbeaver.model.sql.SQLQueryResult;
import org.jkiss.dbeaver.model.sql.SQLScriptContext;
import org.jkiss.dbeaver.model.sql.SQLScriptElement;
import org.jkiss.dbeaver.model.sql.SqlJobResult;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.QueryResultsDecorator;
import org.jkiss.dbeaver.ui.editors.EditorUtils;
import org.jkiss.dbeaver.ui.editors.StringEditorInput;
import org.jkiss.dbeaver.ui.editors.sql.SQLEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;

public class DataSetEditor extends SQLEditor implements IResourceChangeListener {
    
    /**
     * Set once the first execution context is seen, so the automatic first run happens only once
     * per editor.
     */
    private boolean datasetOpened = false;
    private String dataSetName;
    /**
     * First query of the dataset. Its catalog and schema decide the isolated instance and the
     * context defaults applied before a run. It is null until doSetInput has read the file.
     */
    private DBDDataSetQuery firstQuery;

    /**
     * Workspace file behind the editor, used by resourceChanged to pick out its own delta.
     */
    private IFile dsFile;

    /**
     * Job context of the run in progress or of one still waiting for its defaults. While it is
     * non-null, processQueries refuses new runs. It is volatile so that a clear made by the job's
     * end callback is seen by other threads.
     */
    private volatile DataSetQueriesJobContext currentJobContext = null;
    
    protected boolean shouldUseSeparateConnection(DBPDataSourceContainer container) {
        return true;
    }

    protected boolean isRestoreActiveSchemaFromScript() {
        return false;
    }

    @Override
    protected DBSInstance resolveIsolatedContextInstance(DBPDataSource dataSource) throws DBException {
        // This applies only when the first query names a catalog and the data source's default
        // instance is a catalog; otherwise the inherited choice is used. The name is looked up
        // among all available instances, so catalog "sales" picks the instance named "sales". A
        // missing instance fails with an exception instead of falling back.
        if (firstQuery != null && !CommonUtils.isEmpty(firstQuery.getCatalog()) && dataSource.getDefaultInstance() instanceof DBSCatalog) {
            // Take instance by the dataset catalog name
            DBSInstance instance = (DBSInstance) DBUtils.findObject(dataSource.getAvailableInstances(), firstQuery.getCatalog());
            if (instance == null) {
                throw new DBException("Dataset database '" + firstQuery.getCatalog() + "' is not available");
            }
            return instance;
        }
        return super.resolveIsolatedContextInstance(dataSource);
    }

    @Override
    protected void onDataSourceChange(boolean contextChanged) {
        super.onDataSourceChange(contextChanged);
        // The first time a context exists, the whole script is run automatically, posted to run
        // later on the UI thread rather than inside this callback. After that, a context change
        // may mean the defaults set by applyFirstQueryDataContext are now in place, so a pending
        // job is started once they match.
        if (!datasetOpened && getExecutionContext() != null) {
            datasetOpened = true;
            UIUtils.asyncExec(() -> processSQL(false, true));
        } else if (contextChanged && currentJobContext != null && currentJobContext.isJobPreparationAccomplished()) {
            currentJobContext.initiateJob();
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput)
        throws PartInitException {
        super.init(site, editorInput);

        // Registered here and removed in dispose, so workspace changes reach the editor only while
        // it is open; resourceChanged filters them down to its file.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();

        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    protected boolean isHideQueryText() {
        return true; // Hide query text
    }

    protected boolean canProcessQueries() {
        return true;
    }

    @Override
    protected void setDocumentProvider(IEditorInput input) {
        super.setDocumentProvider(input);
    }

    @Override
    protected void doSetInput(IEditorInput editorInput) throws CoreException {
        // Only file-backed inputs are accepted, because parsing needs the file's bytes and its
        // project's data source registry.
        dsFile = EditorUtils.getFileFromInput(editorInput);
        if (dsFile == null) {
            throw new CoreException(GeneralUtils.makeErrorStatus("Dataset input is not a file"));
        }
        DBPProject project = DBPPlatformDesktop.getInstance().getWorkspace().getProject(dsFile.getProject());
        if (project == null) {
            throw new CoreException(GeneralUtils.makeErrorStatus("Cannot detect project of file '" + dsFile.getName() + "'"));
        }

        // Read file
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The whole file is buffered in memory before parsing, and the stream is closed even when
        // copying fails.
        try {
            try (InputStream is = dsFile.getContents()) {
                IOUtils.copyStream(is, buffer);
            }
        } catch (IOException e) {
            throw new CoreException(GeneralUtils.makeExceptionStatus("Error reading datasource contents", e));
        }
        try {
            DatasetStorage storage = new DatasetStorage(dsFile.getName(), buffer.toByteArray(), project.getDataSourceRegistry());
            List<DBDDataSetQuery> queries = storage.getDataSet().getQueries();
            // A dataset whose query list is null or empty cannot be shown, so opening fails.
            if (CommonUtils.isEmpty(queries)) {
                throw new CoreException(GeneralUtils.makeErrorStatus("Cannot read dataset queries."));
            }
            firstQuery = queries.get(0);

            DBPDataSourceContainer dataSourceContainer = null;
            StringBuilder sqlText = new StringBuilder();
            // Query texts are appended in file order, separated by the script delimiter. The first
            // query that has a data source container picks the connection for the whole editor.
            for (DBDDataSetQuery q : queries) {
                // For queries "SELECT 1" and "SELECT 2" this builds "SELECT 1;\nSELECT 2"; no
                // separator precedes the first query.
                if (sqlText.length() > 0) {
                    sqlText.append(";\n");
                }
                sqlText.append(q.getQueryText());
                if (dataSourceContainer == null) {
                    dataSourceContainer = q.getDataSourceContainer();
                }
            }

            // The editor name is the file name without its extension, so a file named report.data
            // gives "report".
            dataSetName = dsFile.getFullPath().removeFileExtension().lastSegment();
            StringEditorInput sqlInput = new StringEditorInput(dataSetName, sqlText.toString(), true, GeneralUtils.DEFAULT_ENCODING);
            // Records dsFile on the string input before the inherited setup loads the joined
            // script from it.
            EditorUtils.setInputInputFile(sqlInput, dsFile);
            super.doSetInput(sqlInput);

            // When no query carries a connection, the editor opens unconnected and no connection
            // attempt is made here.
            if (dataSourceContainer != null) {
                // Initial data source, switch to it
                setDataSourceContainer(dataSourceContainer);
                final String dsName = dataSourceContainer.getName();
                // The callback moves to the UI thread. There it reports a failed status together
                // with the connection name, and it then focuses the editor whether or not the
                // connection succeeded.
                checkConnected(true, status -> {
                    UIUtils.asyncExec(() -> {
                        if (!status.isOK()) {
                            DBWorkbench.getPlatformUI().showError(
                                DataSetMessages.dataset_connection_error_title,
                                NLS.bind(DataSetMessages.dataset_connection_error_message, dsName),
                                status);
                        }
                        setFocus();
                    });
                });
            }

        } catch (DBException e) {
            throw new CoreException(GeneralUtils.makeExceptionStatus("Error opening datasource storage", e));
        }
    }

    @Override
    public boolean processQueries(
        List<SQLScriptElement> queries, boolean forceScript, boolean newTab, boolean export,
        boolean checkSession, SQLQueryListener queryListener, SQLScriptContext context)
    {
        // Only one run happens at a time: while a job context exists, the request is refused with
        // false. The new context wraps the caller's listener and captures the inherited
        // processQueries, so the real job is launched later with the context as its listener.
        if (currentJobContext == null) {
            currentJobContext = new DataSetQueriesJobContext(
                    queryListener,
                    l -> super.processQueries(queries, forceScript, newTab, export, checkSession, l, context)
            );
            // If the context defaults already match the first query, the job starts right away.
            // Otherwise the defaults are set now, and the job waits for onDataSourceChange to
            // report the changed context.
            if (currentJobContext.isJobPreparationAccomplished()) {
                currentJobContext.initiateJob();
            } else {
                try {
                    currentJobContext.applyFirstQueryDataContext();
                } catch (InterruptedException | InvocationTargetException e) {
                    // Dropping the context on failure lets a later request try again instead of
                    // being refused every time.
                    currentJobContext = null;
                    log.error(e);
                    DBWorkbench.getPlatformUI().showError(
                            DataSetMessages.dataset_preparation_error_title,
                            DataSetMessages.dataset_preparation_error_message,
                            e);
                }
            }
            // True means the request was taken, even though the job itself runs later.
            return true;
        }
        return false;
    }

    public boolean supportsRename() {
        return false;
    }

    protected boolean isDetectTitleImageFromInput() {
        return false;
    }

    protected String getEditorName() {
        return dataSetName;
    }

    protected QueryResultsDecorator createQueryResultsDecorator(boolean singleQuery) {
        return new QueryResultsDecorator() {
            public String getEmptyDataMessage() {
                return "Loading data";
            }

            public String getEmptyDataDescription() {
                return "Wait while dataset is being initialized";
            }
        };
    }

    /**
     * Ignores events without a delta and any delta that does not touch the dataset file; only a
     * removal of the file is acted on.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        if (delta == null) {
            return;
        }
        if (dsFile == null) {
            return;
        }
        delta = delta.findMember(dsFile.getFullPath());
        if (delta == null) {
            return;
        }

        if (delta.getKind() == IResourceDelta.REMOVED) {
            // A move retargets the editor to the new path synchronously, which reloads the dataset
            // through doSetInput, and then renames the tab.
            if( (IResourceDelta.MOVED_TO & delta.getFlags() ) != 0 ) {
                final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                final IFile newFile = workspace.getRoot().getFile(delta.getMovedToPath());

                UIUtils.syncExec(() -> {
                    setInput(new FileEditorInput(newFile));
                    setPartName(getEditorInput().getName());
                });

            } else {
                // A plain deletion closes the editor without saving. Closing is posted to the UI
                // thread because resource events can arrive on other threads.
                UIUtils.asyncExec(() -> getSite().getWorkbenchWindow().getActivePage().closeEditor(DataSetEditor.this, false));
            }
        }
    }
    /**
     * Listener wrapper for one run. It holds the caller's listener and the action that launches
     * the inherited query job, remembers the catalog and schema the first query wants, and
     * forwards each query event unchanged.
     */
    private class DataSetQueriesJobContext implements SQLQueryListener {
        private final SQLQueryListener queryListener;
        private final Consumer<SQLQueryListener> initiateQueriesJobProc;
        private String desiredCatalogName = null;
        private String desiredSchemaName = null;
        /**
         * Set when preparation is first found complete. After that the check reports false, so the
         * job is launched at most once per context.
         */
        private volatile boolean initialized = false;

        private DataSetQueriesJobContext(SQLQueryListener queryListener, Consumer<SQLQueryListener> initiateQueriesJobProc) {
            this.queryListener = queryListener;
            this.initiateQueriesJobProc = initiateQueriesJobProc;
            // The desired names stay null when the first query has no connection or its data source
            // is not an object container. A null name counts as "any default is fine".
            if (firstQuery != null && firstQuery.getDataSourceContainer() != null) {
                DBPDataSource dataSource = firstQuery.getDataSourceContainer().getDataSource();
                if (dataSource instanceof DBSObjectContainer) {
                    this.desiredCatalogName = firstQuery.getCatalog();
                    this.desiredSchemaName = firstQuery.getSchema();
                }
            }
        }

        public void initiateJob() {
            UIUtils.asyncExec(() -> {
                // Launches the inherited job with this context as its listener, posted to the UI
                // thread.
                initiateQueriesJobProc.accept(this);
            });
        }

        @Override
        public void onStartScript() {
            if (queryListener != null) {
                queryListener.onStartScript();
            }
        }

        @Override
        public void onStartQuery(DBCSession session, SQLQuery query) {
            if (queryListener != null) {
                queryListener.onStartQuery(session, query);
            }
        }

        public boolean isJobPreparationAccomplished() {
            // Returns true only once. It needs a context with defaults whose current catalog and
            // schema match the desired names exactly. For example, desired catalog "sales" with
            // schema null matches any default schema while the default catalog is named "sales".
            // It does not match a catalog named "Sales" or a context with no default catalog.
            if (initialized) {
                return false;
            }

            final DBCExecutionContext executionContext = getExecutionContext();

            if (executionContext == null || firstQuery == null) {
                return false;
            }

            final DBCExecutionContextDefaults<?, ?> contextDefaults = executionContext.getContextDefaults();
            if (contextDefaults == null) {
                return false;
            }

            final DBSCatalog currDefaultCatalog = contextDefaults.getDefaultCatalog();
            final DBSSchema currDefaultSchema = contextDefaults.getDefaultSchema();
            final boolean isDefaultCatalogDesired = desiredCatalogName == null
                    || currDefaultCatalog != null && currDefaultCatalog.getName().equals(desiredCatalogName);
            final boolean isDefaultSchemaDesired = desiredSchemaName == null
                    || currDefaultSchema != null && currDefaultSchema.getName().equals(desiredSchemaName);
            if (!(isDefaultCatalogDesired && isDefaultSchemaDesired)) {
                return false;
            }

            // Flagging here means a second caller, such as a later context change, cannot start
            // the job again.
            initialized = true;
            return true;
        }

        public void applyFirstQueryDataContext() throws InterruptedException, InvocationTargetException {
            final DBCExecutionContext executionContext = getExecutionContext();
            // Without a context or its defaults, nothing is applied and the job stays pending
            // until onDataSourceChange finds the defaults in place.
            if (executionContext == null || firstQuery == null) {
                return;
            }

            final DBCExecutionContextDefaults<?, ?> contextDefaults = executionContext.getContextDefaults();
            if (contextDefaults == null) {
                return;
            }

            if (firstQuery == null) {
                return;
            }

            final DBPDataSource dataSource = firstQuery.getDataSourceContainer().getDataSource();
            if (dataSource instanceof DBSObjectContainer) {
                // This blocks in a progress dialog while the defaults are set. A failure there is
                // thrown, so the caller forgets the job and shows the error.
                UIUtils.runInProgressService(monitor -> {
                    try {
                        // Passes the desired names, either of which may be null, with no value for
                        // the middle argument.
                        DBExecUtils.setExecutionContextDefaults(
                                monitor,
                                dataSource,
                                executionContext,
                                desiredCatalogName,
                                null,
                                desiredSchemaName
                        );
                    } catch (DBException e) {
                        throw new InvocationTargetException(e, "Can't set default catalog/schema for dataset.");
                    }
                });
            }
        }

        @Override
        public void onEndQuery(DBCSession session, SQLQueryResult result, DBCStatistics statistics) {
            if (queryListener != null) {
                queryListener.onEndQuery(session, result, statistics);
            }
        }

        @Override
        public void onEndScript(DBCStatistics statistics, boolean hasErrors) {
            if (queryListener != null) {
                queryListener.onEndScript(statistics, hasErrors);
            }
        }

        @Override
        public void onEndSqlJob(DBCSession session, SqlJobResult jobResult) {
            if (queryListener != null) {
                queryListener.onEndSqlJob(session, jobResult);
            }

            // The job is over, so the slot is freed for the next run; the identity check keeps a
            // newer context from being cleared.
            if (currentJobContext == this)
                currentJobContext = null;
        }
    }
}
