// Stand-in for the host platform's DBSEntityConstraintType (primary, unique, foreign key...).
package org.jkiss.dbeaver.model.struct;

public class DBSEntityConstraintType {
    public static final DBSEntityConstraintType PRIMARY_KEY = new DBSEntityConstraintType("PRIMARY KEY", true);
    public static final DBSEntityConstraintType UNIQUE_KEY = new DBSEntityConstraintType("UNIQUE KEY", true);
    public static final DBSEntityConstraintType FOREIGN_KEY = new DBSEntityConstraintType("FOREIGN KEY", false);

    private final String name;
    private final boolean unique;

    public DBSEntityConstraintType(String name, boolean unique) {
        this.name = name;
        this.unique = unique;
    }

    /** A constraint type with its id, localized name and flags (the host's full form). */
    public DBSEntityConstraintType(String id, String name, String localName, boolean association, boolean unique, boolean custom) {
        this(name, unique);
    }

    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return unique;
    }
}
