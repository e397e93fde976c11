// Stand-in for the phone's M3G engine (JSR 184): the base of all scene objects, with the user ID the Loader sets.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    int userID;

    /** This object if it has the user ID; Group looks through its children too. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.duplicated();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives a fresh copy its own state where a shallow copy would share it. */
    void duplicated() {
    }
}
