/*
 * Column metadata bound to an InfluxResultSet; getResultSet casts the inherited resultSet field
 * back, so it is valid only for columns built by InfluxResultSet.getMeta.
 */
package com.renritor.ee.influxdb.exec;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetColumn;

public class InfluxResultSetMetaColumn extends LocalResultSetColumn {

    public InfluxResultSetMetaColumn(InfluxResultSet resultSet, int index, String label, DBPDataKind dataKind) {
        super(resultSet, index, label, dataKind);
    }

    public InfluxResultSet getResultSet()
    {
        return (InfluxResultSet) resultSet;
    }
}
