/*
 * Handles map columns as CasMapValue objects and also passes through CasUDTValue objects. A read
 * turns null into an empty map typed like the column, except for UDT columns. It returns existing
 * map or UDT values as they are, or copies them when asked. Binding turns a CasMapValue into a
 * driver map. Display text is built item by item, with keys quoted as they are and values
 * formatted by their own handler.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.data.CasMapValue;
import com.renritor.ent.cassandra.data.CasUDTValue;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasTableColumn;
import com.renritor.ent.cassandra.model.CasTypedObject;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasMapValueHandler extends CasComplexValueHandler {

    private static final Log log = Log.getLog(CasMapValueHandler.class);

    /**
     * The handler keeps no per-column state, so one shared instance serves every map column.
     */
    public static final CasMapValueHandler INSTANCE = new CasMapValueHandler();

    @NotNull
    @Override
    public Class<CasMapValue> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return CasMapValue.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            DataType dt = DataType.text();
            // For a table column or a result column, the empty map takes that column's driver
            // type. Any other typed object falls back to text. A NULL UDT stays null.
            if (type instanceof CasTableColumn) {
                // A table column's type comes from its driver metadata. The CasTableColumn check
                // comes before the CasTypedObject check.
                dt = ((CasTableColumn) type).getMetadata().getType();
            } else if (type instanceof CasTypedObject) {
                dt = ((CasTypedObject) type).getCasDataType();
            }
            // DataType.Name is an enum, so == is an exact comparison.
            if (dt.getName() == DataType.Name.UDT) {
                return null;
            }
            return new CasMapValue((CasDataSource) session.getDataSource(), null, dt);
        }
        if (object instanceof CasMapValue) {
            // With copy set, the copy constructor builds a new map bound to the session's data
            // source. Otherwise the instance is shared.
            return copy ? new CasMapValue((CasDataSource) session.getDataSource(), (CasMapValue) object) : (CasMapValue) object;
        }
        if (object instanceof CasUDTValue) {
            // A UDT value is copied through cloneValue, with a null argument, when copy is set.
            // Otherwise the same object is returned.
            return copy ? ((CasUDTValue) object).cloneValue(null) : object;
        }
        throw new DBCException("Unsupported map type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // makeMap builds the map passed to the driver.
        statement.getBoundStatement().setMap(paramIndex, ((CasMapValue) value).makeMap());
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof CasMapValue) {
            try {
                CasMapValue map = (CasMapValue) value;
                StringBuilder str = new StringBuilder();
                str.append('{');
                // Each item is a composite whose first attribute is the key and whose second is
                // the value. For example, entries a to 1 and b to 2 render as {'a':'1','b':'2'},
                // and an empty map renders as {}.
                for (int i = 0; i < map.getItemCount(); i++) {
                    if (i > 0) str.append(',');
                    DBDComposite item = map.getItem(i);
                    DBSAttributeBase[] attrs = item.getAttributes();
                    // The key is appended through its own toString, so a null key prints as null.
                    str.append('\'').append(item.getAttributeValue(attrs[0])).append('\'').append(':');
                    DBDValueHandler valueHandler = DBUtils.findValueHandler(map.getDataSource(), attrs[1]);
                    str.append('\'').append(
                        valueHandler.getValueDisplayString(attrs[1], item.getAttributeValue(attrs[1]), DBDDisplayFormat.NATIVE)).append('\'');
                }
                str.append('}');
                return str.toString();
            } catch (DBCException e) {
                log.error(e);
                // A failure while reading an item is logged, and its message becomes the display
                // text instead of an exception.
                return e.getMessage();
            }
        }
        // UDT values and any other objects use the base display.
        return super.getValueDisplayString(column, value, format);
    }
}
