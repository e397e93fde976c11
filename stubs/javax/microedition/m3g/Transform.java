// Stand-in for the phone's M3G engine (JSR 184): a row-major 4x4 float matrix, as M3G's Transform.
package javax.microedition.m3g;

/**
 * Keeps the 16 values in row-major order and applies translations and rotations by
 * post-multiplying.
 */
public class Transform {
    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    Transform(Transform other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        postMultiply(rotation(angle, ax, ay, az));
    }

    /** Each 4-float vector v becomes M x v. */
    public void transform(float[] vectors) {
        // Floats past the last full group of four are left as they are, unlike M3G, which throws
        // IllegalArgumentException when the length is not a multiple of 4.
        for (int v = 0; v + 3 < vectors.length; v += 4) {
            float[] r = new float[4];
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 4; k++) {
                    r[i] += m[i * 4 + k] * vectors[v + k];
                }
            }
            System.arraycopy(r, 0, vectors, v, 4);
        }
    }

    /** M' = M x B. */
    void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    r[i * 4 + j] += m[i * 4 + k] * b[k * 4 + j];
                }
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** The rotation by angle degrees about the normalised axis (ax, ay, az). */
    static float[] rotation(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle gives the identity here, unlike M3G, which throws
        // IllegalArgumentException.
        if (angle == 0.0f || len == 0.0f) {
            return new Transform().m;
        }
        float x = ax / len, y = ay / len, z = az / len;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1.0f - c;
        return new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1};
    }
}
