// Stand-in for the host platform's driver properties sub-page (org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage):
// a Property/Value table over the connection's driver properties; the last, empty row adds one.
package org.jkiss.dbeaver.ui.dialogs.connection;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomTableEditor;

/**
 * Lists the host page's active data-source properties as Property/Value rows, followed by one
 * empty row, and edits cells with a text editor. Saving a non-empty name into the last row appends
 * a new empty row. saveSettings clears the target's properties and puts back every row whose name
 * is non-empty.
 */
public class DriverPropertiesDialogPage extends ConnectionPageAbstract {
    private final ConnectionPageAbstract hostPage;
    private Table propsTable;

    public DriverPropertiesDialogPage(ConnectionPageAbstract hostPage) {
        this.hostPage = hostPage;
        setTitle("Driver properties");
    }

    @Override
    public void createControl(Composite parent) {
        propsTable = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        propsTable.setHeaderVisible(true);
        propsTable.setLinesVisible(true);
        propsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        UIUtils.createTableColumn(propsTable, SWT.LEFT, "Property").setWidth(200);
        UIUtils.createTableColumn(propsTable, SWT.LEFT, "Value").setWidth(200);
        new CustomTableEditor(propsTable) {
            @Override
            protected Control createEditor(Table table, int index, TableItem item) {
                Text text = new Text(table, SWT.BORDER);
                text.setText(item.getText(index));
                return text;
            }

            @Override
            protected void saveEditorValue(Control control, int index, TableItem item) {
                item.setText(index, ((Text) control).getText());
                if (item == propsTable.getItem(propsTable.getItemCount() - 1) && !item.getText(0).isEmpty()) {
                    new TableItem(propsTable, SWT.NONE);
                }
            }
        };
        setControl(propsTable);
    }

    @Override
    public void loadSettings() {
        propsTable.removeAll();
        for (Map.Entry<String, String> prop : hostPage.site.getActiveDataSource().getConnectionConfiguration().getProperties().entrySet()) {
            new TableItem(propsTable, SWT.NONE).setText(new String[] { prop.getKey(), prop.getValue() });
        }
        new TableItem(propsTable, SWT.NONE);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        Map<String, String> properties = dataSource.getConnectionConfiguration().getProperties();
        properties.clear();
        for (TableItem item : propsTable.getItems()) {
            if (!item.getText(0).isEmpty()) {
                properties.put(item.getText(0), item.getText(1));
            }
        }
    }
}
