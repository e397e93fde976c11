// Stand-in for the phone's M3G engine (JSR 184): a sprite node with its image and crop rectangle; it is not drawn.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    Image2D image;
    Appearance appearance;
    boolean scaled;
    int[] crop;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        crop = new int[] {cropX, cropY, width, height};
    }
}
