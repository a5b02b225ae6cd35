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
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.UIUtils;

public class ResultSetViewer implements IResultSetController, DBDDataReceiver {
    private static final int MAX_ROWS = 200;

    private final IResultSetContainer container;
    private final Composite control;
    private final Table table;
    private final Label emptyLabel;
    private final DBDDataFilter dataFilter = new DBDDataFilter();
    private DBSDataContainer dataContainer;
    private String activeQueryText;
    private ResultSetModel model = new ResultSetModel();
    private ResultSetModel loading;

    public ResultSetViewer(Composite parent, IResultSetContainer container, QueryResultsDecorator decorator) {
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
    public void readData(DBCSession session, DBSDataContainer dataContainer, String queryText) throws DBException {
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
    public DBDDataFilter getDataFilter() {
        return dataFilter;
    }

    @Override
    public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
        loading = new ResultSetModel();
        for (DBCAttributeMetaData attribute : resultSet.getMeta().getAttributes()) {
            loading.getColumns().add(attribute.getLabel());
        }
    }

    @Override
    public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
        Object[] row = new Object[loading.getColumns().size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = resultSet.getAttributeValue(i);
        }
        loading.getRows().add(row);
    }

    @Override
    public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        ResultSetModel loaded = loading;
        UIUtils.asyncExec(() -> show(loaded));
    }

    @Override
    public void close() {
    }

    private void show(ResultSetModel loaded) {
        if (table.isDisposed()) {
            return;
        }
        model = loaded;
        table.removeAll();
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        for (String name : loaded.getColumns()) {
            new TableColumn(table, SWT.LEFT).setText(name);
        }
        for (Object[] row : loaded.getRows()) {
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
