/*
 * Wraps a Cassandra blob held in a ByteBuffer as editable binary content. It keeps two references:
 * the buffer it was created with and the current one. updateContents replaces the current buffer
 * with bytes copied from another storage and marks the value modified, while resetContents and
 * release point it back at the original. The object is its own content storage, and streams,
 * length and display text all read the bytes between the buffer's position and limit. Cloning
 * shares the current buffer rather than copying its bytes.
 */
package com.renritor.ent.cassandra.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDBinaryFormatter;
import org.jkiss.dbeaver.model.data.DBDContentCached;
import org.jkiss.dbeaver.model.data.DBDContentStorage;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.data.AbstractContent;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Cas blob support
 */
public class CasContentBytes extends AbstractContent implements DBDValueCloneable, DBDContentStorage, DBDContentCached {

    private static final Log log = Log.getLog(CasContentBytes.class);

    /**
     * Buffer the value was loaded with; data is restored to it on reset or release.
     */
    private ByteBuffer originalData;
    /**
     * Current buffer; null means a database NULL, which isNull reports and which displays as a
     * null string.
     */
    private ByteBuffer data;

    public CasContentBytes(DBPDataSource dataSource) {
        super(dataSource);
        this.originalData = this.data = null;
    }

    public CasContentBytes(DBPDataSource dataSource, ByteBuffer data) {
        super(dataSource);
        this.originalData = this.data = data;
    }

    public ByteBuffer getData() {
        return data;
    }

    @Override
    public InputStream getContentStream() throws IOException {
        if (data == null) {
            return new ByteArrayInputStream(new byte[0]);
        } else {
            // Reads the backing array from the buffer's position, so the buffer must expose an
            // accessible array; position and limit are left untouched.
            return new ByteArrayInputStream(data.array(), data.position(), data.limit() - data.position());
        }
    }

    @Override
    public Reader getContentReader() throws IOException {
        // Bytes are decoded with the JVM default charset, not with the value returned by
        // getCharset.
        return new InputStreamReader(getContentStream());
    }

    @Override
    public long getContentLength() {
        // Counts only the bytes between position and limit; a buffer at position 2 with limit 10
        // gives 8.
        return data == null ? 0 : data.limit() - data.position();
    }

    @Override
    public String getCharset() {
        return DBValueFormatting.getDefaultBinaryFileEncoding(dataSource);
    }

    @Override
    public CasContentBytes cloneStorage(DBRProgressMonitor monitor) throws IOException {
        // Delegates to cloneValue, so the copy shares the current buffer.
        return cloneValue(monitor);
    }

    @NotNull
    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException {
        // This object serves as its own storage, so no separate copy is made.
        return this;
    }

    @Override
    public boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException {
        // A null storage sets the value to NULL, and the value is still marked modified below.
        if (storage == null) {
            data = null;
        } else {
            try {
                try (InputStream is = storage.getContentStream()) {
                    // The array is sized from the storage's declared length, which is read before
                    // its stream.
                    final byte[] tmpBuf = new byte[(int) storage.getContentLength()];
                    // Reads until the buffer is full or the stream ends. A short stream is only
                    // logged, and the unread tail of tmpBuf stays zero.
                    int count = is.readNBytes(tmpBuf, 0, tmpBuf.length);
                    if (count != tmpBuf.length) {
                        log.warn("Actual content length (" + count + ") is less than declared (" + tmpBuf.length + ")");
                    }
                    // Only the current buffer is replaced; originalData keeps the loaded bytes for
                    // a later reset.
                    data = ByteBuffer.wrap(tmpBuf);
                }
            } catch (IOException e) {
                throw new DBCException("IO error while reading content", e);
            }
        }
        modified = true;
        // Returns false after every completed update, whether the new value is null or not.
        return false;
    }

    @Override
    public void resetContents() {
        data = originalData;
        // Undoes updateContents by going back to the loaded buffer and clearing the modified flag.
        modified = false;
    }

    @Override
    public Object getRawValue() {
        return data;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public void release() {
        // Unlike resetContents, this leaves the modified flag as it is.
        this.data = originalData;
    }

    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        if (data == null) {
            return null;
        }
        DBDBinaryFormatter formatter = DBValueFormatting.getBinaryPresentation(dataSource);
        // Maximum number of bytes rendered for UI display, read from the connection's preference
        // store.
        final int maxLength = dataSource.getContainer().getPreferenceStore().getInt("resultset.binary.stringMaxLength");
        int sourceLength = data.limit() - data.position();
        int length = sourceLength;
        // Only the UI format is shortened; other formats render every byte.
        if (format == DBDDisplayFormat.UI && length > maxLength) {
            length = maxLength;
        }
        String string = formatter.toString(data.array(), data.position(), length);
        if (length == sourceLength) {
            return string;
        }
        // With a limit of 10 and 25 bytes, the result is the formatted first 10 bytes followed by
        // ... [25].
        return string + "..." + " [" + sourceLength + "]";
    }

    @Override
    public CasContentBytes cloneValue(DBRProgressMonitor monitor) {
        return new CasContentBytes(dataSource, data);
    }

    @Override
    public Object getCachedValue() {
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CasContentBytes) {
            // Compares the current buffers, not the originals.
            return CommonUtils.equalObjects(this.data, ((CasContentBytes) obj).data);
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses the NATIVE format, so the text is never shortened, and it is null for a NULL value.
        return getDisplayString(DBDDisplayFormat.NATIVE);
    }
}
