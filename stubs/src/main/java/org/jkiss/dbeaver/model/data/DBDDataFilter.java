/* Stand-in for the host platform's DBDDataFilter: the user's WHERE and ORDER BY of a result set. */
package org.jkiss.dbeaver.model.data;

public class DBDDataFilter {
    private String where;
    private String order;

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
