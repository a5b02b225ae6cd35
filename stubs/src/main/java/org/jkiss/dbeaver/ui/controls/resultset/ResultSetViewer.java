/* Stand-in for the host platform's ResultSetViewer: a table of the rows a data container reads,
 * with the decorator's message while there are none. */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDAttributeBindingMeta;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.UIUtils;

public class ResultSetViewer implements IResultSetController, DBDDataReceiver {
    /**
     * A fixed cap of 200 rows per read, whereas the host's viewer takes its fetch size from a
     * preference and can fetch further pages.
     */
    private static final int MAX_ROWS = 200;

    private final IWorkbenchPartSite site;
    private final IResultSetContainer container;
    private final Composite control;
    private final Table table;
    private final Label emptyLabel;
    private final DBDDataFilter dataFilter = new DBDDataFilter();
    private final ResultSetModel model = new ResultSetModel();
    private DBSDataContainer dataContainer;
    private DBCExecutionContext executionContext;
    private String activeQueryText;
    private List<DBDAttributeBinding> loadingColumns;
    private List<Object[]> loadingRows;

    public ResultSetViewer(Composite parent, IWorkbenchPartSite site, IResultSetContainer container, QueryResultsDecorator decorator) {
        this.site = site;
        this.container = container;
        control = new Composite(parent, SWT.NONE);
        StackLayout stack = new StackLayout();
        control.setLayout(stack);
        Composite empty = new Composite(control, SWT.NONE);
        empty.setLayout(new GridLayout(1, false));
        emptyLabel = new Label(empty, SWT.CENTER | SWT.WRAP);
        emptyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        emptyLabel.setText(decorator.getEmptyDataMessage() + "\n" + decorator.getEmptyDataDescription());
        table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        stack.topControl = empty;
    }

    public Control getControl() {
        return control;
    }

    /** Reads the container's rows with the given session and shows them. */
    public void readData(DBCExecutionContext executionContext, DBCSession session, DBSDataContainer dataContainer, String queryText) throws DBException {
        this.executionContext = executionContext;
        this.dataContainer = dataContainer;
        this.activeQueryText = queryText;
        dataContainer.readData(null, session, this, dataFilter, 0, MAX_ROWS, 0, MAX_ROWS);
    }

    public String getActiveQueryText() {
        return activeQueryText;
    }

    @Override
    public IResultSetContainer getContainer() {
        return container;
    }

    @Override
    public DBSDataContainer getDataContainer() {
        return dataContainer;
    }

    @Override
    public ResultSetModel getModel() {
        return model;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public IWorkbenchPartSite getSite() {
        return site;
    }

    @Override
    public DBDDataFilter getDataFilter() {
        return dataFilter;
    }

    @Override
    public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
        loadingColumns = new ArrayList<>();
        loadingRows = new ArrayList<>();
        for (DBCAttributeMetaData attribute : resultSet.getMeta().getAttributes()) {
            loadingColumns.add(new DBDAttributeBindingMeta(dataContainer, session, attribute));
        }
    }

    @Override
    public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
        Object[] row = new Object[loadingColumns.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = resultSet.getAttributeValue(i);
        }
        loadingRows.add(row);
    }

    @Override
    public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        List<DBDAttributeBinding> columns = loadingColumns;
        List<Object[]> rows = loadingRows;
        UIUtils.asyncExec(() -> show(columns, rows));
    }

    @Override
    public void close() {
    }

    private void show(List<DBDAttributeBinding> columns, List<Object[]> rows) {
        if (table.isDisposed()) {
            return;
        }
        model.setMetaData(columns);
        model.setData(rows, false);
        table.removeAll();
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        for (DBDAttributeBinding column : columns) {
            new TableColumn(table, SWT.LEFT).setText(column.getName());
        }
        for (Object[] row : rows) {
            String[] texts = new String[row.length];
            for (int i = 0; i < row.length; i++) {
                texts[i] = String.valueOf(row[i]);
            }
            new TableItem(table, SWT.NONE).setText(texts);
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        ((StackLayout) control.getLayout()).topControl = table;
        control.layout();
    }
}
