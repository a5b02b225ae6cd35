/*
 * A table built from one snapshot of driver TableMetadata. The constructor derives the columns and
 * two keys from it, and the object does not change after that; CasKeyspace replaces the whole
 * table when the metadata changes. readData turns the table into a CQL SELECT with the data filter
 * applied. It runs the query through the platform session and streams the rows to a receiver,
 * always closing that receiver.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.TableMetadata;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.exec.CasBaseStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

/**
 * A Cassandra table: its columns, its partition and primary keys, and its rows.
 */
public class CasTable implements DBSEntity, DBSDataContainer, DBPScriptObject {

    private final CasKeyspace keyspace;
    private final TableMetadata metadata;
    private final List<CasTableColumn> columns = new ArrayList<>();
    /**
     * Always exactly two entries, in this order: the partition key, then the full primary key,
     * which is the partition key plus the clustering columns.
     */
    private final List<CasTableKey> keys = new ArrayList<>();

    public CasTable(DBRProgressMonitor monitor, CasKeyspace keyspace, TableMetadata metadata) throws DBException {
        this.keyspace = keyspace;
        this.metadata = metadata;
        // Column positions start at 1 and follow the driver's column order.
        int position = 1;
        for (ColumnMetadata column : metadata.getColumns()) {
            columns.add(new CasTableColumn(this, column, position++));
        }
        keys.add(new CasTableKey(monitor, this, metadata.getPartitionKey(), CasTableKey.PARTITION_KEY));
        keys.add(new CasTableKey(monitor, this, metadata.getPrimaryKey(), DBSEntityConstraintType.PRIMARY_KEY));
    }

    public TableMetadata getMetadata() {
        return metadata;
    }

    @NotNull
    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return metadata.getName();
    }

    /**
     * Each part is quoted only when CQL needs it. For example, keyspace "ks" and table "MyTable"
     * give ks."MyTable", because mixed case must be quoted to keep its case.
     */
    public String getFullyQualifiedName() {
        return Metadata.quoteIfNecessary(keyspace.getName()) + "." + Metadata.quoteIfNecessary(getName());
    }

    @Override
    public String getDescription() {
        // The table comment from its CQL options serves as the description. It may be empty when
        // no comment was set.
        return metadata.getOptions().getComment();
    }

    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Override
    public CasDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public List<CasTableColumn> getAttributes(DBRProgressMonitor monitor) {
        // Returns the internal list directly, so callers must not modify it.
        return columns;
    }

    @Override
    public CasTableColumn getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return DBUtils.findObject(columns, attributeName);
    }

    @Override
    public List<CasTableKey> getConstraints(DBRProgressMonitor monitor) {
        return keys;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return metadata.asCQLQuery();
    }

    /**
     * Reads the table's rows with the filter's condition and ordering; the first firstRow rows are
     * skipped and at most maxRows (if positive) are passed to the receiver.
     */
    @Override
    public DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver, DBDDataFilter dataFilter,
                                  long firstRow, long maxRows, long flags, int fetchSize) throws DBCException {
        DBCStatistics statistics = new DBCStatistics();
        // CasUtils.transformCQL receives the base SELECT over the quoted table name together with
        // the data filter.
        String cql = CasUtils.transformCQL(getDataSource(), "SELECT * FROM " + getFullyQualifiedName(), dataFilter);
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, cql, false, false, false)) {
            statement.setStatementSource(source);
            // The row range is passed to the statement, and the loop below also stops at maxRows.
            // The receiver therefore never gets more than maxRows rows, whatever the statement
            // does with the limit.
            statement.setLimit(firstRow, maxRows);
            // A fetch size of zero or less keeps the driver's default paging. A positive value
            // requires the session to have returned a CasBaseStatement.
            if (fetchSize > 0) {
                ((CasBaseStatement) statement).getStatementImpl().setFetchSize(fetchSize);
            }
            // When execution reports no result set, nothing is fetched and the statistics keep
            // zero rows.
            if (statement.executeStatement()) {
                try (DBCResultSet resultSet = statement.openResultSet()) {
                    dataReceiver.fetchStart(session, resultSet, firstRow, maxRows);
                    long rows = 0;
                    // A maxRows of zero or less means no limit. For example, with maxRows 200 the
                    // loop stops after the 200th row even if more rows remain.
                    while ((maxRows <= 0 || rows < maxRows) && resultSet.nextRow()) {
                        dataReceiver.fetchRow(session, resultSet);
                        rows++;
                    }
                    dataReceiver.fetchEnd(session, resultSet);
                    statistics.setRowsFetched(rows);
                }
            }
        } finally {
            // The receiver is closed even if preparing, executing or fetching throws.
            dataReceiver.close();
        }
        return statistics;
    }
}
