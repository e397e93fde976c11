// Stand-in for the phone's M3G engine (JSR 184): a texture over an Image2D, its settings kept but not drawn.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_NEAREST = 210;
    public static final int WRAP_CLAMP = 240;
    public static final int FUNC_REPLACE = 228;

    Image2D image;
    int levelFilter;
    int imageFilter;
    int wrapS;
    int wrapT;
    int blending;

    Texture2D(Image2D image) {
        this.image = image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
