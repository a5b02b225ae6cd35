// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem (natural text translated to SQL).
package org.jkiss.dbeaver.model.qm;

public class QMTranslationHistoryItem {
    private String naturalText;
    private String sqlText;
    private long time;

    public String getNaturalText() {
        return naturalText;
    }

    public String getSqlText() {
        return sqlText;
    }

    public long getTime() {
        return time;
    }
}
