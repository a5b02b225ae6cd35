// Stand-in for the host platform's structure search assistant (org.jkiss.dbeaver.model.struct.DBSStructureAssistant).
package org.jkiss.dbeaver.model.struct;

public interface DBSStructureAssistant {
}
