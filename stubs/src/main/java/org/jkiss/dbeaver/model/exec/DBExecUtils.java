// Stand-in for the host platform's execution utilities: it tracks containers whose contexts are being opened.
package org.jkiss.dbeaver.model.exec;

import java.util.HashSet;
import java.util.Set;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {
    private static final Set<DBPDataSourceContainer> initiating = new HashSet<>();

    public static synchronized void startContextInitiation(DBPDataSourceContainer container) {
        initiating.add(container);
    }

    public static synchronized void finishContextInitiation(DBPDataSourceContainer container) {
        initiating.remove(container);
    }
}
