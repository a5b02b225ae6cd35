// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMSessionInfo: who opens a QM session.
package org.jkiss.dbeaver.model.qm;

public class QMSessionInfo {
    private final String userName;

    public QMSessionInfo(String userName) {
        this.userName = userName;
    }
}
