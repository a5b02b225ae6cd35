// Stand-in for the host platform's object-type term lookup (org.jkiss.dbeaver.model.DBPTermProvider).
package org.jkiss.dbeaver.model;

public interface DBPTermProvider {
    String getObjectTypeTerm(String path, String objectType, boolean plural);
}
