/*
 * Creates a dataset from the active result set. The handler asks the user for a name and a
 * description, then builds a dataset holding one query. That query captures the result set's query
 * text, connection, schema or catalog, and data filters. The dataset is serialized and written as
 * a project resource through the remote workspace's resource controller. Errors raised while
 * building or storing are shown in an error dialog rather than propagated. After storing, the
 * project's datasets navigator node is refreshed in a background job so the new file appears.
 */
package com.renritor.ui.editors.dataset.handlers;

import com.renritor.model.dataset.DBDDataSet;
import com.renritor.model.dataset.DBDDataSetQuery;
import com.renritor.model.dataset.storage.DatasetStorage;
import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.ui.editors.dataset.DataSetMessages;
import com.renritor.ui.editors.dataset.DatasetHandlerImpl;
import com.renritor.ui.editors.dataset.resources.DBNDataSet;

import java.io.IOException;
import java.util.UUID;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.navigator.DBNProject;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.dbeaver.model.navigator.NavigatorResources;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSView;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.jkiss.dbeaver.ui.controls.resultset.handler.ResultSetHandlerMain;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/**
 * DataSet create handler
 */
public class DataSetCreateHandler extends AbstractHandler {

    /**
     * Holds the description typed in the dialog. It is written in okPressed and read by
     * createNewDataset within the same execute call, so it is state shared across the handler
     * instance.
     */
    private String datasetDescription;

    public Object execute(ExecutionEvent event) {
        // Without an active result set there is nothing to capture, so the command does nothing
        // and returns null.
        IResultSetController resultSet = ResultSetHandlerMain.getActiveResultSet(HandlerUtil.getActivePart(event));
        if (resultSet == null) {
            return null;
        }
        Shell activeShell = HandlerUtil.getActiveShell(event);
        // This anonymous dialog subclass adds a Description text field under the standard name
        // field.
        EnterNameDialog dialog = new EnterNameDialog(activeShell, "Dataset name", null) {
            private Text description;

            @Override
            protected Composite createDialogArea(Composite parent) {
                Composite composite = super.createDialogArea(parent);
                description = UIUtils.createLabelText(composite, "Description", null);
                return composite;
            }

            @Override
            protected void okPressed() {
                // The text is copied before super.okPressed closes the dialog, because the Text
                // widget is disposed once the dialog closes and could no longer be read.
                datasetDescription = description.getText();
                super.okPressed();
            }
        };
        if (dialog.open() == IDialogConstants.OK_ID) {
            String datasetName = dialog.getResult();
            // An empty name creates nothing, just as cancelling does.
            if (!CommonUtils.isEmpty(datasetName)) {
                try {
                    createNewDataset(resultSet, datasetName);
                } catch (DBException | IOException e) {
                    // Only DBException and IOException are caught here, and the dataset name is
                    // bound into the error message.
                    DBWorkbench.getPlatformUI().showError(
                            DataSetMessages.dataset_create_title,
                            NLS.bind(DataSetMessages.dataset_create_error, datasetName), e);
                }
            }
        }

        return null;
    }

    /**
     * Fails with DBException when the result set has no project, or when the workspace is not a
     * remote desktop workspace with a resource controller. Nothing is written in those cases.
     */
    private void createNewDataset(IResultSetController resultSet, String datasetName ) throws DBException, IOException {
        DBPProject project = resultSet.getContainer().getProject();
        if (project == null) {
            throw new DBException("The project was not found. Can't create a dataset without a project.");
        }
        DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
        RMController remoteRc = null;
        // Any other workspace type leaves remoteRc null and is therefore rejected below.
        if (workspace instanceof DesktopWorkspaceRemote) {
            remoteRc = ((DesktopWorkspaceRemote) workspace).getResourceController();
        }
        if (remoteRc == null) {
            throw new DBException("The remote controller was not found. Can't create a dataset without a remote controller.");
        }

        // 1 create dataset inside
        DBDDataSet dataSet = new DBDDataSet(datasetName);
        dataSet.setDescription(datasetDescription);
        // Each query gets a random UUID string as its identifier.
        DBDDataSetQuery query = new DBDDataSetQuery(UUID.randomUUID().toString());
        // Query text is required only when the controller is a ResultSetViewer; other controllers
        // yield a query with no text set.
        if (resultSet instanceof ResultSetViewer) {
            String queryText = ((ResultSetViewer) resultSet).getActiveQueryText();
            if (CommonUtils.isEmpty(queryText)) {
                throw new DBException("The resultset query was not found. Can't create a dataset without a resultset query text.");
            }
            query.setQueryText(queryText);

        }
        DBSDataContainer dataContainer = resultSet.getDataContainer();
        if (dataContainer != null) {
            DBPDataSource dataSource = dataContainer.getDataSource();
            if (dataSource != null) {
                query.setDataSourceContainer(dataSource.getContainer());
            }
            // Finds the object that owns the data. Normally this is the container's parent, but
            // when that parent is not a structure container, the parent of the model's single
            // source table or view is used instead.
            DBSObject parentObject = dataContainer.getParentObject();
            if (!(parentObject instanceof DBSStructContainer)) {
                DBSEntity dbsEntity = resultSet.getModel().getSingleSource();
                if (dbsEntity instanceof DBSTable || dbsEntity instanceof DBSView) {
                    parentObject = dbsEntity.getParentObject();
                }
            }
            // Example: a table in schema S of catalog C records schema S and catalog C, while a
            // table directly under catalog C records only catalog C.
            if (parentObject instanceof DBSSchema) {
                query.setSchema(parentObject.getName());
                DBSObject schemaParent = parentObject.getParentObject();
                if (schemaParent instanceof DBSCatalog) {
                    query.setCatalog(schemaParent.getName());
                }
            } else if (parentObject instanceof DBSCatalog) {
                query.setCatalog(parentObject.getName());
            }
        }
        if (resultSet.getDataFilter() != null) {
            query.setDataFilters(resultSet.getDataFilter());
        }
        dataSet.addQuery(query);

        // 2 store dataset in the remote storage
        byte[] datasetBytes= new DatasetStorage(dataSet).serialize().readAllBytes();
        // Ensures exactly one dataset extension under the Datasets folder. For example, the name
        // "sales" gives "Datasets/sales.ds", and "sales.ds" gives the same path.
        String resourcePath = "Datasets/" + datasetName +
                (datasetName.endsWith(DBNDataSet.DATASET_EXTENSION) ? "" : DBNDataSet.DATASET_EXTENSION);
        remoteRc.setResourceContents(project.getId(), resourcePath, datasetBytes, false);

        //3 refresh project Datasets node
        IFolder datasetFolder = DBPPlatformDesktop.getInstance().getWorkspace().getResourceDefaultRoot(project, DatasetHandlerImpl.class, false);
        // The refresh is skipped silently when the datasets folder or its navigator node cannot be
        // found; the dataset is already stored by then.
        if (datasetFolder != null) {
            DBNProject projectNode = DBWorkbench.getPlatform().getNavigatorModel().getRoot().getProjectNode(project);
            DBNResource datasetsNode  = NavigatorResources.findResource( projectNode,datasetFolder);
            if (datasetsNode != null) {
                // The refresh runs in a background job, so a refresh failure becomes an error
                // status of the job and never reaches the caller.
                new AbstractJob("Datasets node refresh") {
                    @Override
                    protected IStatus run(DBRProgressMonitor monitor) {
                        try {
                            datasetsNode.refreshNode(monitor, null);
                        } catch (DBException e) {
                            return GeneralUtils.makeExceptionStatus(e);
                        }
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
    }

}
