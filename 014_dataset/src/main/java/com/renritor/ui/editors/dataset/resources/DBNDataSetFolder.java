/*
 * Navigator node for the folder that holds datasets; it differs from a plain resource node only by
 * showing a dataset folder icon.
 */
package com.renritor.ui.editors.dataset.resources;

import com.renritor.model.PROIcon;

import org.eclipse.core.resources.IResource;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;

/**
 * DataSet folder node
 */
public class DBNDataSetFolder extends DBNResource {

    public DBNDataSetFolder(DBNNode parentNode, IResource resource, DBPResourceHandler handler) {
        super(parentNode, resource, handler);
    }

    public DBPImage getResourceNodeIcon() {
        return PROIcon.TREE_DATASET_FOLDER;
    }
}
