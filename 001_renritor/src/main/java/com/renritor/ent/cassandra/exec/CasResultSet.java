/*
 * Presents a driver ResultSet as a forward-only DBCResultSet. The constructor skips the
 * statement's offset rows. nextRow advances the iterator and caches the current row and its column
 * definitions, and getAttributeValue converts a column of that row into a Java value chosen by its
 * CQL type. Metadata is built lazily, and the fetched-row count is reported to the query manager
 * on close.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.CodecRegistry;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.TypeCodec;
import com.renritor.ent.cassandra.data.CasContentBytes;
import com.renritor.ent.cassandra.data.CasListValue;
import com.renritor.ent.cassandra.data.CasMapValue;
import com.renritor.ent.cassandra.data.CasSetValue;
import com.renritor.ent.cassandra.data.CasUDTValue;
import com.renritor.ent.cassandra.model.CasResultSetMetaData;
import com.google.common.reflect.TypeToken;

import java.util.Iterator;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDValueMeta;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Cassandra result set implementation
 */
public class CasResultSet implements DBCResultSet, DBCResultSetTrace {

    private final CasBaseStatement statement;
    private final ResultSet resultSet;
    /**
     * A single iterator is shared by the offset skip and nextRow, so rows skipped in the
     * constructor are never returned.
     */
    private final Iterator<Row> rowIterator;
    private CasResultSetMetaData metaData;

    private Row curRow;
    private ColumnDefinitions columnDefinitions;
    /**
     * Counts only rows returned by nextRow, not the rows skipped for the offset.
     */
    private long rowCount = 0;

    public CasResultSet(CasBaseStatement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
        this.rowIterator = resultSet.iterator();
        long offset = statement.getOffset();
        // For example, offset 3 over 10 rows makes the first nextRow return the fourth row. With
        // offset 20 the loop stops once hasNext is false, and nextRow then returns false.
        if (offset > 0) {
            for (int i = 0; i < offset && rowIterator.hasNext(); i++) {
                rowIterator.next();
            }
        }
        ExecutionInfo executionInfo = resultSet.getExecutionInfo();
        if (executionInfo != null) {
            if (!CommonUtils.isEmpty(executionInfo.getWarnings())) {
                for (String warning : executionInfo.getWarnings()) {
                }
            }
        }

        QMUtils.getDefaultHandler().handleResultSetOpen(this);
    }

    @Override
    public DBCSession getSession() {
        return statement.getSession();
    }

    @Override
    public CasBaseStatement getSourceStatement() {
        return statement;
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // curRow is null before the first nextRow and again after nextRow runs out, so reading a
        // column then throws.
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(index)) {
            return null;
        }
        // Types come from the current row's column definitions, set in nextRow. The switch maps
        // each CQL type to the matching typed getter, so INT yields an Integer and TIMESTAMP a
        // timestamp value.
        final DataType type = columnDefinitions.getType(index);
        switch (type.getName()) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return curRow.getString(index);
            case BIGINT:
                return curRow.getLong(index);
            case BOOLEAN:
                return curRow.getBool(index);
            case COUNTER:
                return curRow.getLong(index);
            case DECIMAL:
                return curRow.getDecimal(index);
            case DOUBLE:
                return curRow.getDouble(index);
            case FLOAT:
                return curRow.getFloat(index);
            case INT:
                return curRow.getInt(index);
            case TIMESTAMP:
                return curRow.getTimestamp(index);
            case UUID:
            case TIMEUUID:
                return curRow.getUUID(index);
            case VARINT:
                return curRow.getVarint(index);
            case INET:
                return curRow.getInet(index);
            case DATE:
                return curRow.getDate(index);
            case TIME:
                return curRow.getTime(index);
            case SMALLINT:
                return curRow.getShort(index);
            case TINYINT:
                return curRow.getByte(index);
            // Collections are wrapped with the data source and the full CQL type. Element Java
            // types come from the codec registry, so list<int> is read with an Integer token; a
            // map uses its first and second type arguments for key and value.
            case LIST: {
                return new CasListValue(statement.getSession().getDataSource(),
                    curRow.getList(index, getClassFromType(type.getTypeArguments().get(0))),
                    type);
            }
            case MAP: {
                return new CasMapValue(statement.getSession().getDataSource(),
                    curRow.getMap(index, getClassFromType(type.getTypeArguments().get(0)), getClassFromType(type.getTypeArguments().get(1))),
                    type);
            }
            case SET: {
                return new CasSetValue(statement.getSession().getDataSource(),
                    curRow.getSet(index, getClassFromType(type.getTypeArguments().get(0))),
                    type);
            }
            case UDT: {
                return new CasUDTValue(statement.getSession().getDataSource(), curRow.getUDTValue(index));
            }
            case TUPLE:
                return curRow.getTupleValue(index);
            default:
                // Any type not listed, such as blob, is returned as raw bytes wrapped in
                // CasContentBytes.
                return new CasContentBytes(statement.getSession().getDataSource(), curRow.getBytes(index));
        }
    }

    /**
     * Asks the driver's default codec registry which Java type a CQL type decodes to. A null codec
     * falls back to an Object token.
     */
    public static TypeToken<Object> getClassFromType(DataType dataType) {
        TypeCodec<Object> codec = CodecRegistry.DEFAULT_INSTANCE.codecFor(dataType);
        if (codec == null ) {
            return TypeToken.of(Object.class);
        }
        return codec.getJavaType();
    }

    /**
     * Looks the column up by name with the same type switch, but lists, maps, sets, UDTs and
     * unlisted types are returned as the driver's own values, not wrapped in the Cas value
     * classes.
     */
    @Override
    public Object getAttributeValue(String name) throws DBCException {
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(name)) {
            return null;
        }
        final DataType type = columnDefinitions.getType(name);
        switch (type.getName()) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return curRow.getString(name);
            case BIGINT:
                return curRow.getLong(name);
            case BOOLEAN:
                return curRow.getBool(name);
            case COUNTER:
                return curRow.getLong(name);
            case DECIMAL:
                return curRow.getDecimal(name);
            case DOUBLE:
                return curRow.getDouble(name);
            case FLOAT:
                return curRow.getFloat(name);
            case INT:
                return curRow.getInt(name);
            case TIMESTAMP:
                return curRow.getTimestamp(name);
            case UUID:
            case TIMEUUID:
                return curRow.getUUID(name);
            case VARINT:
                return curRow.getVarint(name);
            case INET:
                return curRow.getInet(name);
            case DATE:
                return curRow.getDate(name);
            case TIME:
                return curRow.getTime(name);
            case SMALLINT:
                return curRow.getShort(name);
            case TINYINT:
                return curRow.getByte(name);
            case LIST:
                return curRow.getList(name, getClassFromType(type.getTypeArguments().get(0)));
            case MAP:
                return curRow.getMap(name, getClassFromType(type.getTypeArguments().get(0)), getClassFromType(type.getTypeArguments().get(1)));
            case SET:
                return curRow.getSet(name, getClassFromType(type.getTypeArguments().get(0)));
            case UDT:
                return curRow.getUDTValue(name);
            case TUPLE:
                return curRow.getTupleValue(name);
            default:
                return curRow.getBytes(name);
        }
    }

    @Override
    public DBDValueMeta getAttributeValueMeta(int index) throws DBCException {
        return null;
    }

    @Override
    public DBDValueMeta getRowMeta() throws DBCException {
        return null;
    }

    /**
     * When the iterator is exhausted, the row and definitions are cleared so later column reads
     * fail instead of returning stale data.
     */
    @Override
    public boolean nextRow() throws DBCException {
        if (!rowIterator.hasNext()) {
            curRow = null;
            columnDefinitions = null;
            return false;
        }

        curRow = rowIterator.next();
        // Definitions are taken from each row so that type lookups in getAttributeValue match the
        // row actually being read.
        columnDefinitions = curRow.getColumnDefinitions();
        rowCount++;
        return true;
    }

    @Override
    public boolean moveTo(int position) throws DBCException {
        // Not supported
        return false;
    }

    @NotNull
    @Override
    public CasResultSetMetaData getMeta() throws DBCException {
        // Built on first request and then reused for the life of this result set.
        if (metaData == null) {
            metaData = new CasResultSetMetaData(statement, resultSet);
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException {
        return null;
    }

    @Override
    public void close() {
        // Reports rowCount, the number of rows actually fetched, to the query manager.
        QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
    }

    @Override
    public DBCTrace getExecutionTrace() {
        // A new trace object is created on each call, wrapping the driver result's execution info.
        return new CasQueryTrace(resultSet.getExecutionInfo());
    }

}
