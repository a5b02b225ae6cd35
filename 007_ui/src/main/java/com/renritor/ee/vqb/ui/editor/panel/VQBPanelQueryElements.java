/*
 * Shows parts of a parsed SQL query as rows in a tree, lets the user edit, reorder and delete
 * them, and feeds each change back into query generation. The tree is built in createControl, but
 * columns, elements and the context menu are only set up on the first aboutToBeShown; subclasses
 * fill them in through the loadElements, fillColumns, getDefaultIcon and content-provider hooks.
 * Cell edits go through the inner editing-support classes, which update the element and then call
 * refreshDiagramAndStatement, while refreshFromStatement reloads the rows from the statement. The
 * shared isNewElement flag makes sure the first edit after addNewElement is applied even if its
 * text is unchanged.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.ui.builder.VQBQueryInfo;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.sql.parser.CustomExpression;
import org.jkiss.dbeaver.runtime.ui.DBUserInterface;
import org.jkiss.dbeaver.ui.ActionUtils;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.dbeaver.ui.controls.folders.TabbedFolderPage;
import org.jkiss.utils.CommonUtils;

/**
 * Visual query builder
 */
abstract class VQBPanelQueryElements<ELEMENT_TYPE> extends TabbedFolderPage implements IAdaptable {

    /**
     * Source of the query info, the SQL editor site used for commands and key bindings, and the
     * query panel whose actions are refreshed.
     */
    protected final VQBEditorPresentation presentation;

    /**
     * Created in createControl and null before that, which is why refreshFromStatement checks it.
     */
    protected TreeViewer elementViewer;
    /**
     * Stays null until the page is first shown, so it also marks one-time setup as done;
     * editElement uses it without a null check and so needs the page to have been shown.
     */
    protected ViewerColumnController<Object, ELEMENT_TYPE> columnsController;

    // Set to true just after element add. It resets after first value edit attempt
    protected volatile boolean isNewElement;

    /**
     * Looked up through the editor on every call rather than cached, so it always reflects the
     * editor's current query.
     */
    protected VQBQueryInfo getQueryInfo() {
        return presentation.getVQBEditor().getQueryInfo();
    }

    protected VQBPanelQueryElements(VQBEditorPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public void createControl(Composite parent) {
        elementViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Tree tree = elementViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        elementViewer.setContentProvider(makeContentProvider());
        // Any selection change refreshes the query panel's actions, since things such as
        // DeleteActionAbstract.isEnabled depend on the selection; it is skipped when the
        // presentation has no query panel.
        elementViewer.addSelectionChangedListener(event -> {
            VQBEditorQueryPanel queryPanel = presentation.getQueryPanel();
            if (queryPanel != null) {
                queryPanel.updateActions();
            }
        });

        // Drag and drop is wired only when a subclass opts in; the default moveElementTo throws,
        // so a subclass that returns true here must also override it.
        if (supportsElementsMove()) {
            // Source and target use the same transfer type, so the tree only takes drops carrying
            // query expressions.
            final Transfer[] transferTypes = new Transfer[]{QueryExpressionTransfer.getInstance()};
            final int operations = DND.DROP_LINK | DND.DROP_COPY | DND.DROP_MOVE;

            final DragSource source = new DragSource(elementViewer.getControl(), operations);
            source.setTransfer(transferTypes);
            source.addDragListener(new DragSourceAdapter() {

                @Override
                public void dragSetData(DragSourceEvent event) {
                    // The payload is the first selected element, or null when nothing is selected.
                    event.data = getSelectedElement();
                }
            });

            final DropTarget target = new DropTarget(elementViewer.getControl(), operations);
            target.setTransfer(transferTypes);
            target.addDropListener(new DropTargetAdapter() {

                @Override
                public void drop(DropTargetEvent event) {
                    // A drop on empty space, with no tree item under the cursor, is ignored.
                    if (event.item == null) {
                        return;
                    }
                    Object target = event.item.getData();
                    // Dropping an element on itself is compared by identity and does nothing; both
                    // values are cast to the element type without a check.
                    if (target != event.data) {
                        moveElementTo((ELEMENT_TYPE)event.data, (ELEMENT_TYPE)target);
                    }
                }
            });
        }

    }

    protected boolean supportsElementsMove() {
        return false;
    }

    protected void moveElementTo(ELEMENT_TYPE source, ELEMENT_TYPE target) {
        throw new IllegalStateException("Move not supported");
    }

    /**
     * Fills the body context menu with a check-style preview command and a separator; overrides
     * may append their own entries after calling this.
     */
    protected void fillPanelContributions(IContributionManager menuManager) {
        // Preview command
        menuManager.add(ActionUtils.makeCommandContribution(
            presentation.getSQLEditor().getEditorSite(),
            "com.renritor.ee.vqb.ui.show.preview",
            CommandContributionItem.STYLE_CHECK));
        menuManager.add(new Separator());
    }

    /**
     * The default provider is flat, with no element reporting children.
     */
    protected TreeContentProvider makeContentProvider() {
        return new TreeContentProvider() {
            @Override
            public Object[] getChildren(Object element) {
                return new Object[0];
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        };
    }

    @Override
    public void setFocus() {
        elementViewer.getControl().setFocus();
    }

    @Override
    public void aboutToBeShown() {
        // Order of setup: the subclass registers columns, then rows are loaded, then the
        // registered columns are built.
        if (columnsController == null) {
            // The simple class name gives each subclass its own column-settings key.
            columnsController = new ViewerColumnController<>(getClass().getSimpleName(), elementViewer);
            columnsController.setDefaultIcon(getDefaultIcon());
            fillColumns(columnsController);
            loadElements();
            columnsController.createColumns();

            Control tableControl = elementViewer.getControl();
            MenuManager menuManager = new MenuManager();
            Menu menu = menuManager.createContextMenu(tableControl);
            menuManager.addMenuListener(manager -> {
                // A right-click on the header shows column configuration, and anywhere else shows
                // the panel's own entries.
                if (columnsController.isClickOnHeader()) {
                    columnsController.fillConfigMenu(manager);
                    manager.add(new Separator());
                } else {
                    fillPanelContributions(manager);
                }
            });
            // The menu is emptied before each showing, so the listener rebuilds it for the current
            // click.
            menuManager.setRemoveAllWhenShown(true);
            tableControl.setMenu(menu);
            // The menu manager is disposed together with the tree control.
            tableControl.addDisposeListener(e -> menuManager.dispose());

        }
    }

    @Override
    public void aboutToBeHidden() {

    }

    /**
     * Hook for subclasses to load rows; it also runs on every refreshFromStatement.
     */
    protected void loadElements() {
    }

    protected void fillColumns(ViewerColumnController<Object, ELEMENT_TYPE> columnController) {
    }

    /**
     * Null means the column controller gets no default icon.
     */
    @Nullable
    protected DBIcon getDefaultIcon() {
        return null;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }


    /**
     * Nullable because the current query is not always a plain SELECT.
     */
    @Nullable
    protected PlainSelect getPlainSelect() {
        return getQueryInfo().getPlainSelect();
    }

    /**
     * With several rows selected only the first is returned; an empty selection gives null.
     */
    public ELEMENT_TYPE getSelectedElement() {
        ISelection selection = elementViewer.getSelection();
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            return (ELEMENT_TYPE) ((IStructuredSelection) selection).getFirstElement();
        }
        return null;
    }

    /**
     * Gives the parent of the one selected row, or null when the selection is empty, has several
     * rows, or is a top-level row.
     */
    public ELEMENT_TYPE getParentElement() {
        ELEMENT_TYPE selected = null;
        TreeItem[] treeSelection = elementViewer.getTree().getSelection();
        if (treeSelection.length == 1) {
            TreeItem parent = treeSelection[0].getParentItem();
            if (parent != null) {
                selected = (ELEMENT_TYPE) parent.getData();
            }
        }
        return selected;
    }

    /**
     * The refresh creates a tree item for the new element and expandAll makes nested rows visible,
     * both needed before editElement can open a cell editor on it; the flag is set just before
     * editing so the first commit is applied even with unchanged text.
     */
    public void addNewElement(ELEMENT_TYPE newElement, int editableColumnIndex) {
        elementViewer.refresh();
        elementViewer.expandAll();

        presentation.getQueryPanel().refreshFromStatement(false);

        isNewElement = true;
        elementViewer.editElement(newElement, editableColumnIndex);
    }

    public void refreshFromStatement() {
        if (elementViewer != null) {
            // Redraw is switched off while rows reload and switched back on in finally, even if
            // loading throws.
            elementViewer.getTree().setRedraw(false);
            try {
                loadElements();
            } finally {
                elementViewer.getTree().setRedraw(true);
            }
        }
    }

    protected void refreshDiagramAndStatement() {
        // Query generation is scheduled rather than run in place.
        presentation.getVQBEditor().scheduleQueryGenerator();
    }

    public void editElement(Object element) {
        int editableColumnIndex = columnsController.getEditableColumnIndex(element);
        // A negative index means the element has no editable column, and then no editor opens.
        if (editableColumnIndex >= 0) {
            elementViewer.editElement(element, editableColumnIndex);
        }
    }

    /**
     * Editing support for plain text cells: the subclass turns an item to text and writes edited
     * text back to it.
     */
    protected abstract class TextEditingSupport<ITEM> extends EditingSupport {
        public TextEditingSupport() {
            super(elementViewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            TextCellEditor editor = new TextCellEditor(elementViewer.getTree());
            UIUtils.enableHostEditorKeyBindingsSupport(
                presentation.getSQLEditor().getSite(),
                editor.getControl());
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return convertExpressionToString((ITEM) element);
        }

        @Override
        protected void setValue(Object element, Object value) {
            String newValue = (String) value;
            // A commit is applied when the element is new or the text differs; for example, an
            // existing item showing "a" committed as "a" is skipped, but a just-added one is
            // applied and the flag is cleared.
            if (isNewElement || !CommonUtils.equalObjects(getValue(element), newValue)) {
                updateElementText((ITEM) element, newValue);
                isNewElement = false;
                refreshDiagramAndStatement();
            }
        }

        protected abstract String convertExpressionToString(ITEM element);

        protected abstract void updateElementText(ITEM element, String newValue);
    }

    /**
     * Editing support that parses the cell text into an SQL expression before handing it to the
     * subclass.
     */
    protected abstract class ExpressionEditingSupport<ITEM> extends EditingSupport {
        public ExpressionEditingSupport() {
            super(elementViewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            TextCellEditor editor = new TextCellEditor(elementViewer.getTree());
            UIUtils.enableHostEditorKeyBindingsSupport(
                presentation.getSQLEditor().getSite(),
                editor.getControl());
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            return convertExpressionToString((ITEM) element);
        }

        @Override
        protected final void setValue(Object element, Object value) {
            String newValue = (String) value;
            if (isNewElement || !CommonUtils.equalObjects(getValue(element), newValue)) {
                // The flag is cleared before the update runs, so it is gone even when the update
                // then fails or reports no change.
                isNewElement = false;
                // Input is trimmed, and the query is regenerated only when the update reports a
                // change.
                if (setValue((ITEM) element, newValue.trim())) {
                    refreshDiagramAndStatement();
                }
            }
        }

        protected boolean setValue(ITEM element, String newValue) {
            try {
                Expression newExpr = parseNewExpression(newValue);
                // The parent of the selected row is passed so the subclass can place the
                // expression within a nested condition.
                return updateElementExpression(getParentElement(), element, newExpr);
            } catch (JSQLParserException e) {
                // parseNewExpression as written does not throw, so this only catches overrides
                // that do; the user sees an error and nothing changes.
                DBUserInterface.getInstance().showError("Parse error", "Error parsing expression", e);
                return false;
            }
        }

        protected Expression parseNewExpression(String newValue) throws JSQLParserException {
            if (CommonUtils.isEmpty(newValue)) {
                // Empty or null text yields a null expression, which is passed on to
                // updateElementExpression.
                return null;
            }
            try {
                return CCJSqlParserUtil.parseExpression(newValue, false);
            } catch (JSQLParserException e) {
                // It seems to be a custom expression
                // We use CustomExpression class to store it
                return new CustomExpression(newValue);
            }
        }

        protected String convertExpressionToString(ITEM element) {
            return element.toString();
        }

        protected abstract boolean updateElementExpression(ELEMENT_TYPE parent, ITEM element, Expression expression);

    }

    /**
     * Remove action: deletes the selected element from the list the subclass supplies and
     * regenerates the query.
     */
    protected abstract class DeleteActionAbstract extends Action
    {
        DeleteActionAbstract()
        {
            super("Remove", DBeaverIcons.getImageDescriptor(UIIcon.ROW_DELETE));
        }

        @Override
        public void run()
        {
            ELEMENT_TYPE element = getSelectedElement();
            if (element != null) {
                List<ELEMENT_TYPE> items = getElementsContainer();
                // A null container means there is nothing to remove from, and the action does
                // nothing.
                if (items != null) {
                    // List.remove(Object) drops only the first element equal to the selection.
                    items.remove(element);
                    refreshDiagramAndStatement();
                }
            }
        }

        @Override
        public boolean isEnabled()
        {
            // Enabled only while a row is selected.
            return getSelectedElement() != null;
        }

        protected abstract List<ELEMENT_TYPE> getElementsContainer();

    }

}
