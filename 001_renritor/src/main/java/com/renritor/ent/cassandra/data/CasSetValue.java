/*
 * Holds a Cassandra set as an ordered list so DBeaver can display and edit it. The constructor
 * wraps each element through CasUtils.wrapValue and resolves the element type once from the data
 * source. makeSet unwraps the elements back into a LinkedHashSet. A null list stands for a NULL
 * set value.
 */
package com.renritor.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Java set collection
 */
public class CasSetValue implements DBDCollection, DBDValueCloneable {

    @NotNull
    private final CasDataSource dataSource;

    private List<Object> contents;
    @NotNull
    private DataType type;
    @NotNull
    private CasDataType componentType;
    private boolean modified;

    public CasSetValue(@NotNull CasDataSource dataSource, Collection<Object> contents, @NotNull DataType type) {
        this.dataSource = dataSource;
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                this.contents.add(CasUtils.wrapValue(dataSource, object));
            }
        }
        this.type = type;
        List<DataType> typeArguments = type.getTypeArguments();
        // For a single type argument such as set<int>, the element type is that argument's name;
        // otherwise it is the type's own name.
        if (typeArguments.size() == 1) {
            componentType = dataSource.getLocalDataType(typeArguments.get(0).getName().toString());
        } else {
            componentType = dataSource.getLocalDataType(type.getName().toString());
        }
    }

    public CasSetValue(@NotNull CasDataSource dataSource, @NotNull CasSetValue copy) {
        // The copy gets a new list built through the main constructor, so every element passes
        // through wrapValue again.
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
        return new CasSetValue(dataSource, this.contents, this.type);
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
        this.contents = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        // Every element is rendered with this one handler, resolved from the component type.
        DBDValueHandler cvh = getComponentValueHandler();

        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) str.append(',');
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("}");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        // index must be within 0 to getItemCount() - 1.
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // The value is stored as given, with no type check or wrapping.
        contents.set(index, value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // A NULL or released value gets a new list here, so setContents also turns NULL into a
        // non-null set.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
        modified = true;
    }

    /**
     * Elements that unwrap to equal values collapse, keeping the first position. For example, an
     * edited list [1, 1, 2] becomes {1, 2}.
     */
    public Set<Object> makeSet() {
        if (contents == null) {
            return null;
        }
        Set<Object> set = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            set.add(CasUtils.unwrapValue(dataSource, item));
        }
        return set;
    }

}
