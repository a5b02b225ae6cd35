/*
 * Navigator node for a stored dataset file. It shows the file name without its dataset extension
 * and uses a dataset icon.
 */
package com.renritor.ui.editors.dataset.resources;

import com.renritor.model.PROIcon;

import org.eclipse.core.resources.IResource;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.utils.CommonUtils;

/**
 * DataSet navigator node
 */
public class DBNDataSet extends DBNResource {

    /**
     * Suffix the create handler appends to dataset resources, and which is removed again for
     * display.
     */
    public final static String DATASET_EXTENSION = ".ds";

    public DBNDataSet(DBNNode parentNode, IResource resource, DBPResourceHandler handler) {
        super(parentNode, resource, handler);
    }

    @Override
    public String getNodeDisplayName() {
        String name = super.getNodeDisplayName();
        // Only the text after the last dot is cut, so "sales.ds" shows as "sales" and "a.b.ds" as
        // "a.b". Names without the suffix, and empty or null names, are returned unchanged.
        if (CommonUtils.isNotEmpty(name) && name.endsWith(DATASET_EXTENSION)) {
            return name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    @Override
    public String getNodeDescription() {
        return super.getNodeDescription();
    }

    public DBPImage getResourceNodeIcon() {
        return PROIcon.TREE_DATASET;
    }
}
