// Stand-in for the phone's M3G engine (JSR 184): an image's format and size, as the Loader reads them.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format;
    int width;
    int height;

    /**
     * Package-private here; in JSR 184 this constructor is public.
     */
    Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }
}
