/*
 * Supplies the editors for Mongo document values. getSupportedEditTypes offers the panel and
 * editor edit types, and createEditor maps the panel type to an inline complex-value editor and
 * the editor type to a value view dialog.
 */
package com.renritor.ent.mongodb.data.managers;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;
import org.jkiss.dbeaver.ui.data.editors.ComplexValueInlineEditor;
import org.jkiss.dbeaver.ui.data.managers.BaseValueManager;
import org.jkiss.dbeaver.ui.dialogs.data.DefaultValueViewDialog;

/**
 * JSON value manager
 */
public class MongoDocumentValueManager extends BaseValueManager {

    @Override
    @NotNull
    public IValueController.EditType[] getSupportedEditTypes()
    {
        return new IValueController.EditType[]{
            IValueController.EditType.PANEL,
            IValueController.EditType.EDITOR
        };
    }

    @Override
    public IValueEditor createEditor(@NotNull IValueController controller)
        throws DBException
    {
        switch (controller.getEditType()) {
            case PANEL:
                return new ComplexValueInlineEditor(controller);
            case EDITOR:
                return new DefaultValueViewDialog(controller);
        }
        // Any edit type other than the two offered above gets no editor.
        return null;
    }

}
