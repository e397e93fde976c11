// Stand-in for the phone's M3G engine (JSR 184): a node that holds child nodes.
package javax.microedition.m3g;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
    final List<Node> children = new ArrayList<>();

    public void addChild(Node child) {
        if (child == null || child == this || child instanceof World
                || (child.parent != null && child.parent != this)) {
            throw new IllegalArgumentException("cannot add this child");
        }
        if (child.parent == null) {
            child.parent = this;
            children.add(child);
        }
    }

    /** A node that is not a child is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.remove(child)) {
            child.parent = null;
        }
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = children.get(i).find(userID);
        }
        return found;
    }
}
