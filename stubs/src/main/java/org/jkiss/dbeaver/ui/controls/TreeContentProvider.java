// Stand-in for the host platform's TreeContentProvider: a collection or array input gives the root elements.
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection) {
            return ((Collection<?>) inputElement).toArray();
        }
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }
}
