// Stand-in for the phone's M3G engine (JSR 184): a mesh node; only its appearances are kept, its geometry is not drawn.
package javax.microedition.m3g;

public class Mesh extends Node {
    Appearance[] appearances = new Appearance[0];

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
