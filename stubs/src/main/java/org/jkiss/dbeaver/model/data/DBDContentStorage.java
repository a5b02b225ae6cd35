/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDContentStorage. */
package org.jkiss.dbeaver.model.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContentStorage {

    InputStream getContentStream() throws IOException;

    Reader getContentReader() throws IOException;

    long getContentLength();

    String getCharset();

    DBDContentStorage cloneStorage(DBRProgressMonitor monitor) throws IOException;

    void release();
}
