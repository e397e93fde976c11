// Stand-in for the phone's M3G engine (JSR 184): the components that say how a mesh would look.
package javax.microedition.m3g;

/**
 * Keeps the material, polygon mode, fog, compositing mode and two texture slots; setters only
 * store them.
 */
public class Appearance extends Object3D {
    Material material;
    PolygonMode polygonMode;
    Fog fog;
    CompositingMode compositingMode;
    Texture2D[] textures = new Texture2D[2];

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }
}
