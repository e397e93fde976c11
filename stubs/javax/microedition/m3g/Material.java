// Stand-in for the phone's M3G engine (JSR 184): material colours, kept but not lit.
package javax.microedition.m3g;

public class Material extends Object3D {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;

    int ambient = 0x00333333;
    int diffuse = 0xFFCCCCCC;

    public void setColor(int target, int argb) {
        if ((target & AMBIENT) != 0) {
            ambient = argb;
        }
        if ((target & DIFFUSE) != 0) {
            diffuse = argb;
        }
    }
}
