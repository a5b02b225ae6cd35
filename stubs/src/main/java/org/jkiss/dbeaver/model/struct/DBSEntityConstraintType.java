/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntityConstraintType. */
package org.jkiss.dbeaver.model.struct;

public class DBSEntityConstraintType {

    public static final DBSEntityConstraintType PRIMARY_KEY = new DBSEntityConstraintType("primary", "PRIMARY KEY", "Primary Key", false, true, false);

    private final String id;
    private final String name;
    private final String localizedName;
    private final boolean association;
    private final boolean unique;
    private final boolean custom;

    public DBSEntityConstraintType(String id, String name, String localizedName, boolean association, boolean unique, boolean custom) {
        this.id = id;
        this.name = name;
        this.localizedName = localizedName;
        this.association = association;
        this.unique = unique;
        this.custom = custom;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getLocalizedName() { return localizedName; }
    public boolean isAssociation() { return association; }
    public boolean isUnique() { return unique; }
    public boolean isCustom() { return custom; }
}
