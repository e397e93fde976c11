// Stand-in for the phone's M3G engine (JSR 184): translation, orientation, scale and general transform, composed as T x R x S x M.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    // Each change puts in a new array or Transform, so a duplicate may share them with its original.
    float[] translation = new float[3];
    float[] scale = {1.0f, 1.0f, 1.0f};
    Transform orientation = new Transform();
    Transform general = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        translation = new float[] {tx, ty, tz};
    }

    public void translate(float tx, float ty, float tz) {
        translation = new float[] {translation[0] + tx, translation[1] + ty, translation[2] + tz};
    }

    /**
     * An array shorter than 3 gives IndexOutOfBoundsException here; JSR 184 throws
     * IllegalArgumentException.
     */
    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new Transform();
        orientation.postRotate(angle, ax, ay, az);
    }

    /** R' = Rnew x R. */
    public void preRotate(float angle, float ax, float ay, float az) {
        Transform r = new Transform();
        r.postRotate(angle, ax, ay, az);
        r.postMultiply(orientation.m);
        orientation = r;
    }

    /** R' = R x Rnew. */
    public void postRotate(float angle, float ax, float ay, float az) {
        orientation = new Transform(orientation);
        orientation.postRotate(angle, ax, ay, az);
    }

    public void setScale(float sx, float sy, float sz) {
        scale = new float[] {sx, sy, sz};
    }

    public void scale(float sx, float sy, float sz) {
        scale = new float[] {scale[0] * sx, scale[1] * sy, scale[2] * sz};
    }

    public void setTransform(Transform transform) {
        general = transform == null ? new Transform() : new Transform(transform);
    }

    public void getTransform(Transform transform) {
        System.arraycopy(general.m, 0, transform.m, 0, 16);
    }

    public void getCompositeTransform(Transform transform) {
        Transform c = new Transform();
        c.postTranslate(translation[0], translation[1], translation[2]);
        c.postMultiply(orientation.m);
        c.postMultiply(new float[] {scale[0], 0, 0, 0, 0, scale[1], 0, 0, 0, 0, scale[2], 0, 0, 0, 0, 1});
        c.postMultiply(general.m);
        c.get(transform.m);
    }
}
