/*
 * Plugs dataset files into workspace resource handling. Files get open, delete and rename
 * features, a dataset navigator node, and open in DataSetEditor; other resources become dataset
 * folders. It also parses a dataset file to list the distinct connections its queries use.
 */
package com.renritor.ui.editors.dataset;

import com.renritor.model.dataset.DBDDataSetQuery;
import com.renritor.model.dataset.storage.DatasetStorage;
import com.renritor.ui.editors.dataset.resources.DBNDataSet;
import com.renritor.ui.editors.dataset.resources.DBNDataSetFolder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.resources.AbstractResourceHandler;

public class DatasetHandlerImpl extends AbstractResourceHandler {
    private static final Log log = Log.getLog(DatasetHandlerImpl.class);

    @Override
    public int getFeatures(IResource resource) {
        // Dataset files can be opened, deleted and renamed; folders and other resources keep the
        // base features.
        if (resource instanceof IFile) {
            return FEATURE_OPEN | FEATURE_DELETE | FEATURE_RENAME;
        }
        return super.getFeatures(resource);
    }

    @Override
    public DBNResource makeNavigatorNode(DBNNode parentNode, IResource resource) {
        if (resource instanceof IFile) {
            return new DBNDataSet(parentNode, resource, this);
        }
        // Anything that is not a file, folders included, becomes a dataset folder node.
        return new DBNDataSetFolder(parentNode, resource, this);
    }

    public String getTypeName(IResource resource) {
        if (resource instanceof IFolder) {
            return "dataset folder";
        }
        return "dataset";
    }

    @Override
    public void openResource(IResource resource) throws CoreException, DBException {
        if (resource instanceof IFile file) {
            IEditorInput input = new FileEditorInput(file);
            // MATCH_INPUT makes the page reuse an open editor already showing this file instead of
            // opening a second one.
            int matchFlags = IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_IGNORE_SIZE;
            UIUtils.getActiveWorkbenchWindow().getActivePage().openEditor(input, DataSetEditor.class.getName(), true, matchFlags);
        } else {
            super.openResource(resource);
        }
    }

    public List<DBPDataSourceContainer> getAssociatedDataSources(DBNResource resource) {
        // Parses the file afresh on each call and lists each distinct connection once, in
        // first-use order: queries on A, B, A and one with no connection give [A, B]. A file whose
        // queries have no connection gives an empty list. A read or parse failure, logged at debug
        // level, gives null, as does any resource that is not a file.
        if (resource.getAdapter(IResource.class) instanceof IFile file){
            try {
                DatasetStorage storage = new DatasetStorage(file.getName(), file.readAllBytes(), resource.getOwnerProject().getDataSourceRegistry());
                List<DBPDataSourceContainer> result = new ArrayList<>();
                for (DBDDataSetQuery dsq : storage.getDataSet().getQueries()) {
                    DBPDataSourceContainer ds = dsq.getDataSourceContainer();
                    if (ds != null && !result.contains(ds)) {
                        result.add(ds);
                    }
                }
                return result;
            } catch (Exception e) {
                log.debug("Error reading dataset storage: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

}
