/* Stand-in for the host platform's NavigatorUtils: the database objects behind a navigator selection. */
package org.jkiss.dbeaver.ui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Collects the selection's elements that adapt to DBSObject, in selection order; a selection that
 * is not structured gives an empty list.
 */
public class NavigatorUtils {

    public static List<DBSObject> getSelectedObjects(ISelection selection) {
        List<DBSObject> result = new ArrayList<>();
        if (selection instanceof IStructuredSelection structured) {
            for (Object element : structured) {
                DBSObject object = Adapters.adapt(element, DBSObject.class);
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result;
    }
}
