// Stand-in for the phone's M3G engine (JSR 184): the blending mode, kept but not drawn.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    int blending = 68;

    public void setBlending(int mode) {
        blending = mode;
    }
}
