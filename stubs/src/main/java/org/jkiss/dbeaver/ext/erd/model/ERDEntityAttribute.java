// Stand-in for the host platform's ERD attribute: a column of an entity on the diagram, checked when
// the query selects it.
package org.jkiss.dbeaver.ext.erd.model;

import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class ERDEntityAttribute extends ERDObject<DBSEntityAttribute> implements DBPNamedObject {
    private boolean checked;
    private String alias;

    public ERDEntityAttribute(DBSEntityAttribute attribute) {
        super(attribute);
    }

    @Override
    public String getName() {
        return object.getName();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
