/*
 * Holds a Cassandra list value for viewing and editing as a collection. The constructor copies the
 * driver's list, wrapping each element with CasUtils.wrapValue, and resolves the element data type
 * from the list type's single type argument. That element type picks the value handler used to
 * format items. Items can be changed one at a time or replaced wholesale, both setting the
 * modified flag. makeList turns the contents back into driver values with CasUtils.unwrapValue.
 */
package com.renritor.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.CommonUtils;

/**
 * Cassandra's list value
 */
public class CasListValue implements DBDCollection, DBDValueCloneable {

    private static final Log log = Log.getLog(CasListValue.class);

    private final CasDataSource dataSource;
    /**
     * Wrapped elements; null stands for a NULL list, which isNull, getItemCount and makeList each
     * check.
     */
    private List<Object> contents;
    private DataType type;
    /**
     * Data type of the elements, looked up in the data source by the type argument's name.
     */
    private CasDataType componentType;
    private boolean modified;

    public CasListValue(@NotNull CasDataSource dataSource, @Nullable List<Object> contents, DataType type)
    {
        this.dataSource = dataSource;
        if (contents != null) {
            // A new list is built so edits do not reach the driver's list.
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                this.contents.add(CasUtils.wrapValue(dataSource, object));
            }
        }
        this.type = type;

        final List<DataType> typeArguments = type.getTypeArguments();
        // A list type should carry exactly one argument; otherwise the error is logged and the
        // lookup falls back to the list type's own name.
        if (CommonUtils.isEmpty(typeArguments) || typeArguments.size() != 1) {
            log.error("Bad Cassandra list data type arguments (" + typeArguments + ")");
            this.componentType = dataSource.getLocalDataType(type.getName().toString());
        } else {
            this.componentType = dataSource.getLocalDataType(typeArguments.get(0).getName().toString());
        }
    }

    public CasListValue(CasDataSource dataSource, CasListValue copy) {
        // Elements are passed through wrapValue again, but already wrapped elements come back
        // unchanged.
        this(dataSource, copy.contents, copy.type);
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(dataSource, componentType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        // A new instance with its own list, whose modified flag starts false.
        return new CasListValue(dataSource, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        // Drops the contents, after which the value reads as NULL.
        contents = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();
        // Reserves about 32 characters per item; the builder grows as needed.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("[");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            final String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            // Each item is formatted by the element handler, then appended by SQLUtils according
            // to the element type, giving a bracketed, comma-separated result.
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("]");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        // A NULL list has zero items.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        contents.set(index, value);
        modified = true;
    }

    public void setContents(Object[] contents) {
        // On a NULL list this creates one, so the value stops being NULL; otherwise the existing
        // list is emptied and reused.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        // New items are stored exactly as given, without passing through wrapValue.
        Collections.addAll(this.contents, contents);
        modified = true;
    }

    public List<Object> makeList() {
        if (contents == null) {
            return null;
        }
        List<Object> list = new ArrayList<>(contents.size());
        for (Object item : contents) {
            // Each element goes back through unwrapValue, so binary content becomes its buffer
            // again.
            list.add(CasUtils.unwrapValue(dataSource, item));
        }
        return list;
    }
}
