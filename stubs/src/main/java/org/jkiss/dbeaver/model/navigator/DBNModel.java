/* Stand-in for the host platform's DBNModel: the navigator tree and its change listeners. */
package org.jkiss.dbeaver.model.navigator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DBNModel {
    private final DBNRoot root = new DBNRoot();
    private final List<Consumer<DBNNode>> listeners = new CopyOnWriteArrayList<>();

    public DBNRoot getRoot() {
        return root;
    }

    public void addListener(Consumer<DBNNode> listener) {
        listeners.add(listener);
    }

    public void fireNodeRefresh(DBNNode node) {
        listeners.forEach(l -> l.accept(node));
    }
}
