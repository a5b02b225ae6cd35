// Stand-in for the host platform's ERD model base: a diagram element wrapping a metadata object,
// with user data of the editor that made it.
package org.jkiss.dbeaver.ext.erd.model;

public abstract class ERDObject<OBJECT> {
    protected final OBJECT object;
    private Object userData;

    protected ERDObject(OBJECT object) {
        this.object = object;
    }

    public OBJECT getObject() {
        return object;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
