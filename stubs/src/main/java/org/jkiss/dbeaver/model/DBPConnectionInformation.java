// Stand-in for the host platform's org.jkiss.dbeaver.model.DBPConnectionInformation (database and driver description).
package org.jkiss.dbeaver.model;

public class DBPConnectionInformation {
    private String databaseProductName;
    private String databaseProductVersion;
    private String driverName;
    private String driverVersion;

    public DBPConnectionInformation(String databaseProductName, String databaseProductVersion, String driverName, String driverVersion) {
        this.databaseProductName = databaseProductName;
        this.databaseProductVersion = databaseProductVersion;
        this.driverName = driverName;
        this.driverVersion = driverVersion;
    }

    @Override
    public String toString() {
        return databaseProductName + " " + databaseProductVersion + " (" + driverName + " " + driverVersion + ")";
    }
}
