// Stand-in for the phone's M3G engine (JSR 184): the background; its colour (black) is what Graphics3D clears to.
package javax.microedition.m3g;

public class Background extends Object3D {
    int color = 0x00000000;
    Image2D image;

    public void setImage(Image2D image) {
        this.image = image;
    }
}
