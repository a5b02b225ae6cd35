package com.renritor.ee.chart.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.memory.MemoryDataSource;
import org.jkiss.dbeaver.model.impl.memory.MemoryTable;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.jupiter.api.Test;

class ChartModelTest {

    @Test
    void sampleFunctionsCombineRepeatedValues() {
        List<Number> samples = List.of(4, 1.5, 6);
        StringBuilder results = new StringBuilder();
        for (ChartSampleFunction fn : ChartSampleFunction.values()) {
            results.append(fn).append('=').append(fn.execute(samples).doubleValue()).append(' ');
        }
        assertEquals("AVG=3.8333333333333335 SUM=11.5 FIRST=4.0 LAST=6.0 MIN=1.5 MAX=6.0 COUNT=3.0 ", results.toString());
    }

    @Test
    void dictionaryReplacesKeysWithLabels() {
        MemoryDataSource source = new MemoryDataSource("dict");
        MemoryTable category = source.addTable("category");
        category.addColumn("id", DBPDataKind.NUMERIC);
        category.addColumn("name", DBPDataKind.STRING);
        category.addRow(1L, "Books");
        category.addRow(2L, "Games");
        MemoryTable sales = source.addTable("sales");
        sales.addColumn("category_id", DBPDataKind.NUMERIC);
        sales.addColumn("amount", DBPDataKind.NUMERIC);
        sales.addForeignKey(sales.getColumn("category_id"), category.addPrimaryKey(category.getColumn("id")));
        sales.addRow(2, 10L);
        sales.addRow(3L, 5L);

        List<DBDAttributeBinding> bindings = new ArrayList<>();
        bindings.add(new DBDAttributeBinding("category_id", DBPDataKind.NUMERIC, 0, sales.getColumn("category_id")));
        bindings.add(new DBDAttributeBinding("amount", DBPDataKind.NUMERIC, 1, sales.getColumn("amount")));
        ResultSetModel model = new ResultSetModel();
        model.setMetaData(bindings);
        model.setData(sales.getRows(), false);
        IResultSetController controller = new IResultSetController() {
            public ResultSetModel getModel() { return model; }
            public DBSDataContainer getDataContainer() { return sales; }
            public DBCExecutionContext getExecutionContext() { return source; }
            public IWorkbenchPartSite getSite() { return null; }
        };

        ChartMeasurement measurement = new ChartMeasurement();
        measurement.setGroupAttributes(Collections.singletonList(bindings.get(0)));
        measurement.setValueAttribute(bindings.get(1));
        measurement.setUseDictionaries(true);
        measurement.loadDataFromModel(new VoidProgressMonitor(), controller);
        // Integer 2 matches the Long key 2; key 3 has no label and stays raw.
        assertEquals("Games", measurement.getValues().get(0).getTitle());
        assertEquals("3", measurement.getValues().get(1).getTitle());
    }
}
