// Stand-in for the host platform's ReferenceValueEditor: finds the foreign key whose target key
// can list labelled values for a result-set column.
package org.jkiss.dbeaver.ui.data.editors;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSConstraintEnumerable;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

public class ReferenceValueEditor {
    private static final Log log = Log.getLog(ReferenceValueEditor.class);

    /**
     * A single-column foreign key on the binding's table column whose referenced key is enumerable.
     */
    public static DBSEntityReferrer getEnumerableConstraint(DBDAttributeBinding binding) {
        DBSEntityAttribute attribute = binding.getEntityAttribute();
        if (attribute == null) {
            return null;
        }
        try {
            VoidProgressMonitor monitor = new VoidProgressMonitor();
            for (DBSEntityReferrer referrer : DBUtils.getAttributeReferrers(monitor, attribute)) {
                Collection<? extends DBSEntityAttributeRef> refs = referrer.getAttributeReferences(monitor);
                if (referrer instanceof DBSEntityAssociation && refs != null && refs.size() == 1 &&
                    ((DBSEntityAssociation) referrer).getReferencedConstraint() instanceof DBSConstraintEnumerable) {
                    return referrer;
                }
            }
        } catch (DBException e) {
            log.debug("Error reading attribute references", e);
        }
        return null;
    }
}
