/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDDataFilter: the data viewer's filter
 * text (a WHERE condition) and ordering (an ORDER BY list). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.utils.CommonUtils;

public class DBDDataFilter {

    private String where;
    private String order;

    public String getWhere() { return where; }
    public void setWhere(String where) { this.where = where; }
    public String getOrder() { return order; }
    public void setOrder(String order) { this.order = order; }

    public boolean hasConditions() {
        return !CommonUtils.isEmpty(where);
    }

    public boolean hasOrdering() {
        return !CommonUtils.isEmpty(order);
    }
}
