/*
 * Presents a Cassandra map as a DBeaver collection of entries, where each entry is a two-attribute
 * struct with a read-only key and an editable value. The constructor turns the driver map into a
 * list of EntryComposite objects and wraps each value through CasUtils.wrapValue. makeMap reverses
 * this into a LinkedHashMap with the values unwrapped. EntryType and the two EntryAttribute
 * objects describe that synthetic struct, with key at ordinal 0 and value at ordinal 1, typed by
 * the map's two type arguments. One modified flag on the outer object is shared by the map and
 * every entry.
 */
package com.renritor.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasDataType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.impl.struct.AbstractStructDataType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

/**
 * Java map value
 */
public class CasMapValue implements DBDCollection, DBDValueCloneable {

    private final CasDataSource dataSource;
    private final DataType mapType;
    private final EntryType entryType;
    /**
     * Index 0 describes the key and index 1 the value; copies and every entry share this one
     * array.
     */
    private final EntryAttribute[] attributes;

    /**
     * Null stands for a NULL map value; otherwise the entries are in the source map's iteration
     * order.
     */
    private List<EntryComposite> contents;

    /**
     * Set by setItem, setContents and any entry value edit, and reported by every entry as well as
     * by the map.
     */
    private boolean modified;

    private class EntryAttribute extends AbstractAttribute implements DBSEntityAttribute {

        private DataType type;

        private EntryAttribute(String name, DataType type, int ordinalPosition) {
            // The attribute name is "key" or "value"; the type name and type ID both come from the
            // driver type argument.
            super(name, type.getName().toString(), CasUtils.getTypeNameID(type), ordinalPosition, 0, null, null, true, false);
            this.type = type;
        }

        @Nullable
        @Override
        public String getDefaultValue() {
            return null;
        }

        @NotNull
        @Override
        public DBSEntity getParentObject() {
            return entryType;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource() {
            return dataSource;
        }

        @Override
        public DBPDataKind getDataKind() {
            return CasUtils.getDataKind(type);
        }

    }

    /**
     * mapType must carry at least two type arguments, since the key and value attributes read
     * arguments 0 and 1. Null contents leaves the value NULL.
     */
    public CasMapValue(CasDataSource dataSource, Map<?, ?> contents, DataType mapType) {
        this.dataSource = dataSource;
        if (contents != null) {
            this.contents = new ArrayList<>();
            for (Map.Entry<?, ?> entry : contents.entrySet()) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        this.mapType = mapType;
        this.entryType = new EntryType();
        this.attributes = new EntryAttribute[2];
        this.attributes[0] = new EntryAttribute("key", mapType.getTypeArguments().get(0), 0);
        this.attributes[1] = new EntryAttribute("value", mapType.getTypeArguments().get(1), 1);
    }

    /**
     * The list and its EntryComposite objects are new, so edits of the copy leave copyFrom as it
     * is; the entry keys and values themselves are shared.
     */
    public CasMapValue(CasDataSource dataSource, CasMapValue copyFrom) {
        this.dataSource = dataSource;
        if (copyFrom.contents != null) {
            this.contents = new ArrayList<>();
            for (EntryComposite entry : copyFrom.contents) {
                this.contents.add(new EntryComposite(new AbstractMap.SimpleEntry<>(entry.key, entry.value)));
            }
        }
        this.mapType = copyFrom.mapType;
        this.entryType = copyFrom.entryType;
        // Type metadata is immutable and shared, but entries built above belong to this object, so
        // their edits set this copy's modified flag.
        this.attributes = copyFrom.attributes;
    }

    public CasDataSource getDataSource() {
        return dataSource;
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return entryType;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        // The handler is looked up for the synthetic struct type, not for the key or value type.
        return DBUtils.findValueHandler(dataSource, entryType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasMapValue(dataSource, this);
    }

    @Override
    public Object getRawValue() {
        // This is the internal list of EntryComposite objects, not a driver map; use makeMap to
        // get the map form.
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
        // Afterwards isNull is true and getItemCount returns 0.
        this.contents = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        // Key and value types are resolved by their driver type names. When a type or handler is
        // missing, a short diagnostic string is returned instead of throwing.
        CasDataType keyType = dataSource.getLocalDataType(attributes[0].type.getName().toString());
        if (keyType == null) {
            return attributes[0].type.getName().toString() + " " + " not found";
        }
        DBDValueHandler cvh = DBUtils.findValueHandler(dataSource, keyType);
        if (cvh == null) {
            return keyType.getName() + " " + " handler not found";
        }
        CasDataType valueType = dataSource.getLocalDataType(attributes[1].type.getName().toString());
        if (valueType == null) {
            return attributes[1].type.getName().toString() + " " + " not found";
        }
        DBDValueHandler vvh = DBUtils.findValueHandler(dataSource, valueType);
        if (vvh == null) {
            return valueType.getName() + " " + " handler not found";
        }

        // Capacity is a guess of 32 characters per entry, so three entries start at 96.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            EntryComposite item = contents.get(i);
            if (i > 0) str.append(',');
            // Produces entries such as {k1 : v1,k2 : v2}; each side goes through its own handler
            // in NATIVE format.
            SQLUtils.appendValue(str, keyType, cvh.getValueDisplayString(keyType, item.key, DBDDisplayFormat.NATIVE));
            str.append(" : ");
            SQLUtils.appendValue(str, valueType, vvh.getValueDisplayString(valueType, item.value, DBDDisplayFormat.NATIVE));
        }
        str.append("}");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public DBDComposite getItem(int index) {
        // index must be within 0 to getItemCount() - 1.
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // value must be an EntryComposite, or the cast throws ClassCastException.
        contents.set(index, (EntryComposite) value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // Replaces the entries in place, and every element must be an EntryComposite.
        this.contents.clear();
        for (int i = 0; i < contents.length; i++) {
            this.contents.add((EntryComposite) contents[i]);
        }
        modified = true;
    }

    public DataType getMapType() {
        return mapType;
    }

    /**
     * Keys pass through unchanged and values are unwrapped. If two entries share a key, the later
     * value wins but keeps the first entry's position. For example, [a=1, b=2, a=3] gives {a=3,
     * b=2}.
     */
    public Map<Object, Object> makeMap() {
        if (contents == null) {
            return null;
        }
        Map<Object, Object> map = new LinkedHashMap<>(contents.size());
        for (EntryComposite item : contents) {
            map.put(item.key, CasUtils.unwrapValue(dataSource, item.value));
        }
        return map;
    }

    /**
     * The synthetic struct type is named and identified after the whole map type, and its
     * attribute list is a fixed-size view of the shared attributes array.
     */
    private class EntryType extends AbstractStructDataType<CasDataSource> implements DBSEntity {

        public EntryType() {
            super(dataSource);
        }

        @Override
        public String getTypeName() {
            return mapType.getName().toString();
        }

        @Override
        public int getTypeID() {
            return CasUtils.getTypeNameID(mapType);
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.STRUCT;
        }

        @NotNull
        @Override
        public DBSEntityType getEntityType() {
            return DBSEntityType.VIRTUAL_ENTITY;
        }

        @Nullable
        @Override
        public Collection<? extends DBSEntityAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
            return Arrays.asList(attributes);
        }
    }

    private class EntryComposite implements DBDComposite {
        private Object key;
        private Object value;

        /**
         * The key is stored as given, while the value is wrapped so nested values can be edited.
         */
        private EntryComposite(Map.Entry<?, ?> entry) {
            this.key = entry.getKey();
            this.value = CasUtils.wrapValue(dataSource, entry.getValue());
        }

        @Override
        public DBSDataType getDataType() {
            return entryType;
        }

        @NotNull
        @Override
        public DBSAttributeBase[] getAttributes() {
            return attributes;
        }

        @Nullable
        @Override
        public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
            // Ordinal 0 selects the key, and any other ordinal selects the value.
            if (attribute.getOrdinalPosition() == 0) {
                return key;
            } else {
                return value;
            }
        }

        @Override
        public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object attrValue) {
            if (attribute.getOrdinalPosition() == 0) {
                throw new IllegalArgumentException("Key is read-only");
            } else {
                this.value = attrValue;
                // This sets the outer map's flag, so both the map and every entry then report as
                // modified.
                modified = true;
            }
        }

        @Override
        public Object getRawValue() {
            return value;
        }

        @Override
        public boolean isNull() {
            // An entry is never NULL, even when its key or value is null.
            return false;
        }

        @Override
        public boolean isModified() {
            return modified;
        }

        @Override
        public void release() {
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
