// Stand-in for the host platform's UI term provider.
package org.jkiss.dbeaver.model;

public interface DBPTermProvider {

    String getObjectTypeTerm(String path, String termId, boolean multiple);
}
