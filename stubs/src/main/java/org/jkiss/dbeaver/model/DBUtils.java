// Stand-in for the host platform's model helpers (org.jkiss.dbeaver.model.DBUtils).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;

import org.jkiss.dbeaver.model.data.DBDValueHandler;

import org.jkiss.dbeaver.model.data.DBDValue;

import org.eclipse.core.runtime.IAdaptable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectSelector;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;

public class DBUtils {
    /** Receivers of object select events; the host's navigator is one. */
    public static final List<BiConsumer<DBSObject, Boolean>> SELECT_LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Names match ignoring case here, whereas the host platform's two-argument findObject compares
     * them case-sensitively.
     */
    public static <T extends DBPNamedObject> T findObject(Collection<T> objects, String name) {
        if (objects != null) {
            for (T object : objects) {
                if (object.getName().equalsIgnoreCase(name)) {
                    return object;
                }
            }
        }
        return null;
    }

    public static <T extends DBPNamedObject> Comparator<T> nameComparator() {
        return (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    }

    /**
     * Calls each listener in SELECT_LISTENERS directly, on the caller's thread; in the host
     * platform the select event is fired through the object's data source container instead.
     */
    public static void fireObjectSelect(DBSObject object, boolean select) {
        for (BiConsumer<DBSObject, Boolean> listener : SELECT_LISTENERS) {
            listener.accept(object, select);
        }
    }

    /**
     * The prefix is fixed here; the host platform builds the name from the running application's
     * product name.
     */
    public static String getClientApplicationName(DBPDataSourceContainer container, String purpose) {
        String name = "Renritor - " + container.getName();
        return purpose == null ? name : name + " - " + purpose;
    }

    /** Opens a utility session on the default context of the object's data source. */
    public static DBCSession openUtilSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return object.getDataSource().getDefaultInstance().getDefaultContext(false)
            .openSession(monitor, DBCExecutionPurpose.UTIL, task);
    }

    /**
     * The column of the referenced key that stands at the same position as attribute in the
     * foreign key.
     */
    public static DBSEntityAttribute getReferenceAttribute(DBRProgressMonitor monitor, DBSEntityAssociation association,
                                                           DBSEntityAttribute attribute, boolean reference) throws DBException {
        DBSEntityConstraint refConstraint = association.getReferencedConstraint();
        if (!(association instanceof DBSEntityReferrer) || !(refConstraint instanceof DBSEntityReferrer)) {
            return null;
        }
        List<DBSEntityAttribute> own = attributesOf(monitor, (DBSEntityReferrer) association);
        List<DBSEntityAttribute> referenced = attributesOf(monitor, (DBSEntityReferrer) refConstraint);
        List<DBSEntityAttribute> from = reference ? referenced : own, to = reference ? own : referenced;
        int index = from.indexOf(attribute);
        return index >= 0 && index < to.size() ? to.get(index) : null;
    }

    /**
     * The foreign keys of the attribute's table that the attribute is part of.
     */
    public static List<DBSEntityReferrer> getAttributeReferrers(DBRProgressMonitor monitor, DBSEntityAttribute attribute) throws DBException {
        List<DBSEntityReferrer> result = new ArrayList<>();
        Collection<? extends DBSEntityAssociation> associations = attribute.getParentObject().getAssociations(monitor);
        if (associations != null) {
            for (DBSEntityAssociation association : associations) {
                if (association instanceof DBSEntityReferrer && attributesOf(monitor, (DBSEntityReferrer) association).contains(attribute)) {
                    result.add((DBSEntityReferrer) association);
                }
            }
        }
        return result;
    }

    public static DBSTableIndex findAttributeIndex(DBRProgressMonitor monitor, DBSEntityAttribute attribute) throws DBException {
        DBSEntity entity = attribute.getParentObject();
        if (entity instanceof DBSTable) {
            Collection<? extends DBSTableIndex> indexes = ((DBSTable) entity).getIndexes(monitor);
            if (indexes != null) {
                for (DBSTableIndex index : indexes) {
                    if (attributesOf(monitor, index).contains(attribute)) {
                        return index;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first key constraint of the entity that holds the attribute.
     */
    public static DBSEntityConstraint getConstraint(DBRProgressMonitor monitor, DBSEntity entity, DBSEntityAttribute attribute) throws DBException {
        Collection<? extends DBSEntityConstraint> constraints = entity.getConstraints(monitor);
        if (constraints != null) {
            for (DBSEntityConstraint constraint : constraints) {
                if (constraint instanceof DBSEntityReferrer && attributesOf(monitor, (DBSEntityReferrer) constraint).contains(attribute)) {
                    return constraint;
                }
            }
        }
        return null;
    }

    private static List<DBSEntityAttribute> attributesOf(DBRProgressMonitor monitor, DBSEntityReferrer referrer) throws DBException {
        List<DBSEntityAttribute> result = new ArrayList<>();
        Collection<? extends DBSEntityAttributeRef> refs = referrer.getAttributeReferences(monitor);
        if (refs != null) {
            for (DBSEntityAttributeRef ref : refs) {
                result.add(ref.getAttribute());
            }
        }
        return result;
    }

    public static <T> T getAdapter(Class<T> adapterType, Object object) {
        if (adapterType.isInstance(object)) {
            return adapterType.cast(object);
        }
        if (object instanceof IAdaptable) {
            return ((IAdaptable) object).getAdapter(adapterType);
        }
        return null;
    }

    /**
     * The catalog or schema chosen as the connection's default (none when the data source has no
     * such choice).
     */
    public static DBSObject[] getSelectedObjects(DBPDataSource dataSource) {
        DBSObject selected = dataSource instanceof DBSObjectSelector ? ((DBSObjectSelector) dataSource).getDefaultObject() : null;
        return selected == null ? new DBSObject[0] : new DBSObject[]{selected};
    }

    public static <T> T getParentOfType(Class<T> type, DBSObject object) {
        for (DBSObject parent = object == null ? null : object.getParentObject(); parent != null; parent = parent.getParentObject()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /** Asks the data source for its value-handler provider (as an adapter), with the connection's preferences. */
    public static DBDValueHandler findValueHandler(DBPDataSource dataSource, DBSTypedObject column) {
        if (dataSource instanceof IAdaptable) {
            DBDValueHandlerProvider provider = ((IAdaptable) dataSource).getAdapter(DBDValueHandlerProvider.class);
            if (provider != null) {
                return provider.getValueHandler(dataSource, dataSource.getContainer(), column);
            }
        }
        return null;
    }

    public static boolean isNullValue(Object value) {
        return value == null || (value instanceof DBDValue && ((DBDValue) value).isNull());
    }
}
