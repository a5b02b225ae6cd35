/*
 * Wraps one InfluxDB query series as a forward-only result set whose rows are the series' value
 * lists. The constructor reports the open to the query manager when session logging is on and
 * starts a "Fetch result" block on the session's progress monitor. close() ends that block and
 * reports the number of rows fetched. nextRow() advances through the series values and sets the
 * current row, which getAttributeValue(int) reads by position. getMeta() builds column metadata
 * from the series column names once and caches it.
 */
package com.renritor.ee.influxdb.exec;

import com.renritor.ee.model.timeseries.TSResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.influxdb.dto.QueryResult;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDValueMeta;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetMeta;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class InfluxResultSet implements DBCResultSet, DBRBlockingObject, TSResultSet {
    private final InfluxBaseStatement statement;
    private QueryResult.Series series;
    private DBCResultSetMetaData metaData;
    private List<Object> curRow;
    /**
     * Serves as both the index of the next row to hand out and the count of rows fetched so far,
     * which close() reports.
     */
    private int rowCount = 0;

    public InfluxResultSet(InfluxBaseStatement statement, QueryResult.Series series) {
        this.statement = statement;
        this.series = series;

        // Update statistics
        if (this.statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetOpen(this);
        }


        // This block stays open until close() calls endBlock, so every result set created must be
        // closed to keep the monitor's blocks balanced.
        statement.getSession().getProgressMonitor().startBlock(this, "Fetch result");
    }

    public QueryResult.Series getSeries()
    {
        return series;
    }

    @Override
    public InfluxSession getSession() {
        return statement.getSession();
    }

    @Override
    public InfluxBaseStatement getSourceStatement()
    {
        return statement;
    }

    private void checkRowFetched() throws DBCException {
        if (curRow == null) {
            throw new DBCException("Row not fetched");
        }
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // Reading before the first successful nextRow() fails here instead of with a
        // NullPointerException.
        checkRowFetched();
        return curRow.get(index);
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        checkRowFetched();
        return null;
    }

    @Override
    public DBDValueMeta getAttributeValueMeta(int index) throws DBCException {
        return null;
    }

    @Override
    public DBDValueMeta getRowMeta() throws DBCException {
        return null;
    }

    public List<Object> getCurRow() {
        return curRow;
    }

    @Override
    public boolean nextRow() throws DBCException {
        if (series == null) {
            return false;
        }
        List<List<Object>> rows = series.getValues();
        // With three rows, the fourth call sees rowCount 3 and size 3, returns false and leaves
        // curRow on the last row.
        if (CommonUtils.isEmpty(rows) || rows.size() <= rowCount) {
            return false;
        }
        curRow = rows.get(rowCount++);
        return true;
    }

    @Override
    public boolean moveTo(int rowIndex) throws DBCException {
        return false;
    }

    @NotNull
    @Override
    public DBCResultSetMetaData getMeta() throws DBCException {
        if (metaData == null) {
            List<DBCAttributeMetaData> attrs = new ArrayList<>();
            if (series != null) {
                for (String colName : series.getColumns()) {
                    // attrs.size() before the add gives zero-based positions in column order,
                    // matching the positions used by getAttributeValue(int); every column is typed
                    // as STRING.
                    attrs.add(new InfluxResultSetMetaColumn(this, attrs.size(), colName, DBPDataKind.STRING));
                }
            }
            this.metaData = new LocalResultSetMeta(attrs);
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException {
        if (series == null) {
            return null;
        }
        // For name "cpu" and tags host=a, region=b this yields "cpu: host=a,region=b", with tags
        // in the map's iteration order; with neither name nor tags it yields an empty string.
        StringBuilder tagString = new StringBuilder();
        if (!CommonUtils.isEmpty(series.getName())) {
            tagString.append(series.getName());
        }
        if (!CommonUtils.isEmpty(series.getTags())) {
            tagString.append(": ");
            boolean first = true;
            for (Map.Entry<String, String> tagEntry : series.getTags().entrySet()) {
                if (!first) {
                    tagString.append(",");
                }
                first = false;
                tagString.append(tagEntry.getKey()).append("=").append(tagEntry.getValue());
            }
        }
        return tagString.toString();
    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockingThread) throws DBException {
    }

    @Override
    public void close() {
        statement.getSession().getProgressMonitor().endBlock();

        // Update statistics
        if (statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
        }
    }

}
