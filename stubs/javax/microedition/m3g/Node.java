// Stand-in for the phone's M3G engine (JSR 184): a scene-graph node with its parent and rendering flag.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    void duplicated() {
        parent = null;
    }
}
