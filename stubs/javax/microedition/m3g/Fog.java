// Stand-in for the phone's M3G engine (JSR 184): fog settings, kept but not drawn.
package javax.microedition.m3g;

public class Fog extends Object3D {
    public static final int EXPONENTIAL = 80;

    int color;
    float density = 1.0f;
    int mode = 81;

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
