/*
 * Command handler that opens a data comparison editor for exactly two objects selected in the
 * navigator. Any other selection shows an error dialog and does nothing. The two selected objects
 * are turned into database objects and passed to the compare editor input in selection order.
 */
package com.renritor.ui.data.compare.handlers;

import com.renritor.ui.data.compare.DataCompareEditorInput;

import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;

public class EntityDataCompareHandler extends AbstractHandler {

    private static final Log log = Log.getLog(EntityDataCompareHandler.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // The count is checked on the raw selected items, before they are converted to database
        // objects.
        if (!(selection instanceof IStructuredSelection) || ((IStructuredSelection) selection).size() != 2) {
            UIUtils.showMessageBox(HandlerUtil.getActiveShell(event), "Wrong input objects", "You must select two tables", SWT.ICON_ERROR);
            return null;
        }
        List<DBSObject> selectedObjects = NavigatorUtils.getSelectedObjects(selection);
        CompareUI.openCompareEditor(new DataCompareEditorInput(selectedObjects.get(0), selectedObjects.get(1)));

        return null;
    }
}
