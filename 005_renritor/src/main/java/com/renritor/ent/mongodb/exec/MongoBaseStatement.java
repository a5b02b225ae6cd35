/*
 * Base for Mongo statements run through a MongoSession: it holds the query text, the target
 * collection and whichever outcome an execution left, a cursor, a materialised document list or a
 * write result. setExecutionResult turns a command's retval into a cursor or a list, openResultSet
 * wraps whichever is present, and getUpdateRowCount reads the write result. beforeExecute and
 * afterExecute bracket an execution with query-manager events and a progress-monitor block. The
 * two createMetadata variants describe results either as the collection's single document
 * attribute or as columns gathered from the documents' keys.
 */
package com.renritor.ent.mongodb.exec;

import com.renritor.ent.mongodb.MongoUtils;
import com.renritor.ent.mongodb.model.MGCollection;
import com.renritor.ent.mongodb.model.MGCollectionAttribute;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCEntityMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.AttributeMetaDataProxy;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class MongoBaseStatement implements DBCStatement {

    private static final Log log = Log.getLog(MongoBaseStatement.class);

    protected final MongoSession session;
    protected final String query;
    protected DBCExecutionSource source;
    /**
     * May stay null; CustomColumnMeta then falls back to the data source's default object, while
     * the no-argument createMetadata expects it to be set.
     */
    protected MGCollection collection;
    /**
     * Cursor outcome; openResultSet uses it only when resultList is null.
     */
    protected DBCursor result;
    protected List<DBObject> resultList;
    /**
     * Feeds getUpdateRowCount; close leaves it in place so the close event still reports the
     * count.
     */
    protected WriteResult writeResult;
    /**
     * Cleared by beforeExecute, set by handleExecuteError and reported by afterExecute.
     */
    protected Throwable executeError;
    /**
     * Set only by setLimit and read back through getOffset and getLimit.
     */
    protected long offset;
    protected long limit;

    protected MongoBaseStatement(MongoSession session, String query) {
        this.session = session;
        this.query = query;
        // Each statement reports its opening to the query manager here and its closing in close,
        // so both events are paired.
        QMUtils.getDefaultHandler().handleStatementOpen(this);
    }

    @Override
    @NotNull
    public MongoSession getSession() {
        return session;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public DBCExecutionSource getStatementSource() {
        return source;
    }

    @Override
    public void setStatementSource(@Nullable DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int[] executeStatementBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public MongoResultSet openResultSet() throws DBCException {
        // An in-memory list wins over a cursor when both are set.
        if (resultList != null) {
            return new MongoResultSet(this, resultList);
        }
        if (result == null) {
            // No update
            return null;
        }
        return new MongoResultSet(this, result);
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount() {
        // -1 means no write produced a count, e.g. after a query or before any execution.
        return writeResult == null ? -1 : writeResult.getN();
    }

    @Override
    public boolean nextResults() throws DBCException {
        return false;
    }

    @Override
    public void close() {
        result = null;
        resultList = null;

        QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    @Nullable
    public Throwable[] getStatementWarnings() throws DBCException {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {
    }

    @Override
    public void cancelBlock() throws DBException {
        throw new DBException("Mongo query cancel not implemented");
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public long getLimit() {
        return limit;
    }

    protected DBCException handleExecuteError(Throwable ex) {
        // Remembering the error lets afterExecute pass it to the query manager; a DBCException is
        // returned as is and anything else is wrapped with the data source.
        executeError = ex;
        if (ex instanceof DBCException) {
            return (DBCException) ex;
        }
        return new DBCException(ex, session.getDataSource());
    }

    /**
     * Resetting the error keeps a failure from an earlier run out of this run's end event; the
     * block started here must be closed by afterExecute.
     */
    protected void beforeExecute() {
        executeError = null;
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        startBlock();
    }

    protected void afterExecute() {
        // Closes the monitor block opened in beforeExecute before reporting the row count and any
        // error.
        endBlock();
        QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
    }

    protected void startBlock() {
        session.getProgressMonitor().startBlock(this, getClass().getSimpleName());
    }

    protected void endBlock() {
        session.getProgressMonitor().endBlock();
    }

    @NotNull
    public DBCResultSetMetaData createMetadata() {
        return new DBCResultSetMetaData() {
            @Override
            public List<DBCAttributeMetaData> getAttributes() {
                List<DBCAttributeMetaData> attrs = new ArrayList<>(1);
                // A single column: the collection's document attribute, wrapped so its source and
                // entity name are the collection.
                attrs.add(new AttributeMeta(collection.getDocumentAttribute()));
                return attrs;
            }
        };
    }

    @NotNull
    public DBCResultSetMetaData createMetadata(final List<DBObject> list) {
        return new DBCResultSetMetaData() {
            @Override
            public List<DBCAttributeMetaData> getAttributes() {
                // Without a list the result is one opaque document column; an empty list yields no
                // columns at all.
                if (list != null) {
                    // Find all columns
                    Map<String, Object> colNames = new LinkedHashMap<>();
                    for (DBObject row : list) {
                        for (String colName : row.keySet()) {
                            // Keys keep first-seen order, but a later row overwrites the sample
                            // value, so a column's type comes from the last row holding that key;
                            // e.g. rows {a:1,b:"x"} and {b:2,c:3} give columns a, b, c at
                            // positions 0, 1, 2, with b typed from 2.
                            colNames.put(colName, row.get(colName));
                        }
                    }
                    List<DBCAttributeMetaData> attrs = new ArrayList<>(1);
                    int position = 0;
                    for (Map.Entry<String, Object> col : colNames.entrySet()) {
                        attrs.add(new CustomColumnMeta(col.getKey(), col.getValue(), position++));
                    }
                    return attrs;
                } else {
                    List<DBCAttributeMetaData> attrs = new ArrayList<>(1);
                    attrs.add(new DynamicDocumentAttribute());
                    return attrs;
                }
            }
        };
    }

    protected void setExecutionResult(CommandResult commandResult) {
        // The retval decides the shape: a cursor is kept as is, and anything else becomes a list
        // of documents.
        Object retval = commandResult.get("retval");
        if (retval instanceof DBCursor) {
            result = (DBCursor) retval;
        } else {
            resultList = new ArrayList<>(1);
            if (retval == null) {
                // With no retval, the whole command result becomes the single row.
                resultList.add(commandResult);
            } else {
                if (retval instanceof Collection) {
                    // An empty collection passes this check and adds no rows.
                    boolean objects = true;
                    for (Object obj : (Collection)retval) {
                        if (!(obj instanceof DBObject)) {
                            objects = false;
                            break;
                        }
                    }
                    if (objects) {
                        //noinspection unchecked
                        resultList.addAll((Collection)retval);
                    } else if (retval instanceof DBObject) {
                        resultList.add((DBObject) retval);
                    } else {
                        // Otherwise the value is wrapped as a one-key document, e.g. a plain list
                        // [1, 2] becomes the row {retval: [1, 2]}.
                        resultList.add(new BasicDBObject("retval", retval));
                    }
                } else if (retval instanceof DBObject) {
                    resultList.add((DBObject) retval);
                } else {
                    // Scalars such as a number or a string take the same one-key retval form.
                    resultList.add(new BasicDBObject("retval", retval));
                }
            }
        }
    }

    protected void setExecutionResult(WriteResult writeResult) {
        // Only the write result is stored; cursor and list keep whatever they held.
        this.writeResult = writeResult;
    }

    /**
     * Proxies the collection's document attribute while naming the collection as source and
     * entity.
     */
    private class AttributeMeta extends AttributeMetaDataProxy {

        private AttributeMeta(MGCollectionAttribute attribute) {
            super(attribute);
        }

        @Override
        public DBSObject getSource() {
            return collection;
        }

        @Override
        public String getEntityName() {
            return collection.getName();
        }

    }

    /**
     * Column built from one document key; its type is resolved from a sample value and its type
     * name looked up in the data source.
     */
    private class CustomColumnMeta extends AbstractDocumentAttribute {

        private final String name;
        private final Object value;
        private final int position;

        private CustomColumnMeta(String name, Object value, int position) {
            this.name = name;
            this.value = value;
            this.position = position;
        }

        @Override
        public DBSObject getSource() {
            // Without a collection the source is the data source's default object, and
            // getEntityName returns null.
            return collection == null ? session.getDataSource().getDefaultObject() : collection;
        }

        @Override
        @NotNull
        public String getLabel() {
            return name;
        }

        @Override
        public String getEntityName() {
            return collection == null ? null : collection.getName();
        }

        @Override
        public int getOrdinalPosition() {
            return position;
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTypeName() {
            return session.getDataSource().getDataType(getTypeID()).getName();
        }

        @Override
        public int getTypeID() {
            // Recomputed from the stored sample value on each call, so getTypeName and getDataKind
            // both follow it.
            return MongoUtils.resolveValueType(value);
        }

        @Override
        public DBPDataKind getDataKind() {
            return session.getDataSource().resolveDataKind(null, getTypeID());
        }
    }

    /**
     * Catch-all column used when no document list is at hand; it reports the statement itself as
     * its source and has no entity.
     */
    public class DynamicDocumentAttribute extends AbstractDocumentAttribute {

        @Override
        public String getName() {
            return "document";
        }

        @Override
        public String getTypeName() {
            return "json";
        }

        @Override
        public int getTypeID() {
            return 2;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.DOCUMENT;
        }

        @Override
        public int getOrdinalPosition() {
            return 0;
        }

        @Override
        public Object getSource() {
            return MongoBaseStatement.this;
        }

        @Override
        public String getLabel() {
            return "document";
        }

        @Override
        public String getEntityName() {
            return null;
        }

    }

    public abstract class AbstractDocumentAttribute implements DBCAttributeMetaData {

        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public Integer getScale() {
            return 0;
        }

        @Override
        public Integer getPrecision() {
            return 0;
        }

        @Override
        public long getMaxLength() {
            return 0;
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public DBCEntityMetaData getEntityMetaData() {
            return null;
        }

    }

}
