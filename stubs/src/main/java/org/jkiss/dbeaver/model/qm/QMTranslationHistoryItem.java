// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMTranslationHistoryItem (natural text translated to SQL).
package org.jkiss.dbeaver.model.qm;

public class QMTranslationHistoryItem {
    private String naturalText;
    private String sqlText;

    public String getNaturalText() {
        return naturalText;
    }

    public String getSqlText() {
        return sqlText;
    }
}
