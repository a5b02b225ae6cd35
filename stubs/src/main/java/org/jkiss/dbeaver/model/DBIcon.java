/* Stand-in for the host platform's DBIcon: an icon stored in a bundle (a platform:/plugin/... URL). */
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {
    public static final DBIcon TREE_FUNCTION = new DBIcon("icons/tree/function.png");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
