/* Stand-in for the host platform's StringEditorInput: an editor input holding a text in memory. */
package org.jkiss.dbeaver.ui.editors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Holds a name and a text in memory and returns a storage whose getContents encodes the text, on
 * every call, with the given charset name. The input reports that it does not exist and has no
 * path, image, persistable or adapters.
 */
public class StringEditorInput implements IStorageEditorInput {
    private final String name;
    private final CharSequence text;
    private final boolean readOnly;
    private final String encoding;

    public StringEditorInput(String name, CharSequence text, boolean readOnly, String encoding) {
        this.name = name;
        this.text = text;
        this.readOnly = readOnly;
        this.encoding = encoding;
    }

    @Override
    public IStorage getStorage() {
        return new IEncodedStorage() {
            @Override
            public InputStream getContents() {
                return new ByteArrayInputStream(text.toString().getBytes(Charset.forName(encoding)));
            }

            @Override
            public String getCharset() {
                return encoding;
            }

            @Override
            public IPath getFullPath() {
                return null;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isReadOnly() {
                return readOnly;
            }

            @Override
            public <T> T getAdapter(Class<T> adapter) {
                return null;
            }
        };
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return name;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
