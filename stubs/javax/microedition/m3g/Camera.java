// Stand-in for the phone's M3G engine (JSR 184): a camera node; its projection is kept, not used.
package javax.microedition.m3g;

public class Camera extends Node {
    float[] perspective;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective = new float[] {fovy, aspectRatio, near, far};
    }
}
