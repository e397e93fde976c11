/*
 * Holds game-wide static state plus M3G helpers that load resources and adjust the first
 * Appearance of meshes and sprites. The image and mesh loaders take a resource name, print a
 * message when loading fails, and leave null behind instead of throwing. The material, fog and
 * texture helpers then edit a mesh's existing Appearance objects in place. The random-based
 * helpers read the shared random field, so it must be assigned before they are first called.
 */
package galnotia;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class RenderHelper {

    public static boolean gameLost = false;
    public static boolean gameWon = false;
    public static boolean jumping = false;
    public static boolean cullingEnabled = false;
    public static float moveSpeed = 0.03f;
    public static boolean episode1;
    public static boolean episode2;
    public static boolean episode3;
    public static boolean paused = false;
    public static int frameCount = 0;
    public static int spriteCount = 0;
    public static int attackCount = 0;
    public static int textureCount = 0;
    public static boolean controlsLocked = false;
    public static boolean dinoAttacking = false;
    /**
     * Starts null; setRandomMaterialColor and randomOffset throw NullPointerException until it is
     * set.
     */
    public static Random random;
    public static int screenWidth;
    public static int screenHeight;
    public static int tickCount;
    public static boolean visible = true;
    public static int episodeLength = 0;
    public static boolean fireActive = false;
    public static boolean indicatorsShown = false;
    public static boolean playerHit = false;

    /**
     * Returns null when creation fails, so callers must check the result.
     */
    public static final Image loadImage(String name) {
        Image img = null;
        try { img = Image.createImage(name); }
        catch (Exception e) { System.out.println("Failed creating image from " + name); }
        return img;
    }

    public static Image2D loadImage2D(String name) {
        Image2D img = null;
        // Only the first root object is kept; an empty array or a non-Image2D root is caught by
        // the same handler and yields null.
        try { img = (Image2D)Loader.load(name)[0]; }
        catch (Exception e) { System.out.println("Failed loading image from " + name); }
        return img;
    }

    public static Mesh loadMesh(String name, int rootId) {
        Object3D[] roots = null;
        try { roots = Loader.load(name); }
        catch (Exception e) { System.out.println("Failed loading mesh from " + name); }
        // A failed load leaves roots null, so this line throws; the file's first root must be a
        // World holding a Mesh whose user ID is rootId.
        World world = (World)roots[0];
        Mesh result = (Mesh)world.find(rootId);
        // Detaching is needed because an M3G node may have only one parent, so the mesh can then
        // be added to another group.
        world.removeChild(result);
        // Each returned mesh gets a -90 degree turn about the X axis, combined with the
        // orientation it had in the file.
        result.preRotate(-90.0f, 1.0f, 0.0f, 0.0f);
        return result;
    }

    public static void setMaterialColor(Mesh mesh, int diffuse, int ambient) {
        Appearance ap = mesh.getAppearance(0);
        // The Material is edited in place, so every mesh sharing this Appearance changes colour
        // too; ambient and diffuse both take the diffuse argument.
        Material mat = ap.getMaterial();
        mat.setColor(Material.AMBIENT | Material.DIFFUSE, diffuse);
        ap.setMaterial(mat);
    }

    public static void setRandomMaterialColor(Mesh mesh) {
        // nextInt(10) yields 0 to 9, one per case, so every call sets one of ten equally likely
        // colours.
        int choice = random.nextInt(10);
        Appearance ap = mesh.getAppearance(0);
        Material mat = ap.getMaterial();
        switch (choice) {
            case 0: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x000000); break;
            case 1: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0xd4e8e9); break;
            case 2: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x68614e); break;
            case 3: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x505f76); break;
            case 4: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x9b9798); break;
            case 5: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x3b4f74); break;
            case 6: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x5b7e92); break;
            case 7: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x384b59); break;
            case 8: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0x7d7753); break;
            case 9: mat.setColor(Material.AMBIENT | Material.DIFFUSE, 0xc0bc97); break;
        }
        ap.setMaterial(mat);
    }

    public static void applyRenderStyle(Mesh mesh, int shell) {
        Appearance ap = mesh.getAppearance(0);
        // The Appearance must already have a PolygonMode, otherwise this returns null and the next
        // line throws.
        PolygonMode pm = ap.getPolygonMode();
        pm.setPerspectiveCorrectionEnable(true);
        // With culling off, both faces of every polygon are drawn.
        pm.setCulling(PolygonMode.CULL_NONE);
        ap.setPolygonMode(pm);
        Fog fog = new Fog();
        fog.setColor(0x27ABB0);
        // Exponential fog keeps a fraction e^(-0.01 × distance) of the surface colour, e.g. about
        // 0.37 at distance 100.
        fog.setDensity(0.01f);
        fog.setMode(Fog.EXPONENTIAL);
        ap.setFog(fog);
    }

    public static void applyTexture(Mesh mesh, String texFile, int blendMode) {
        Appearance ap = mesh.getAppearance(0);
        Image2D img = loadImage2D(texFile);
        // Unit 0 must already hold a texture when the image loads; on a failed load the old
        // texture and its settings stay unchanged.
        Texture2D tex = ap.getTexture(0);
        if (img != null) {
            tex.setImage(img);
            tex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            tex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            // Nearest filtering gives unsmoothed texels, clamping stretches edge texels past the 0
            // to 1 range, and REPLACE lets the texel colour override the lit material colour.
            tex.setBlending(Texture2D.FUNC_REPLACE);
        }
        ap.setTexture(0, tex);
    }

    public static float randomOffset() {
        // The result equals 3 minus idx, so offsets are the whole numbers from -3 to 3, each with
        // chance 1/7; idx 4 gives -1.
        int idx = random.nextInt(7);
        float val = 0.0f;
        switch(idx) {
            case 0: val = 3.0f; break;
            case 1: val = 2.0f; break;
            case 2: val = 1.0f; break;
            case 3: val = 0.0f; break;
            case 4: val = -1.0f; break;
            case 5: val = -2.0f; break;
            case 6: val = -3.0f; break;
        }
        return val;
    }

    public static Sprite3D createSprite(String imgFile) {
        Image2D img = loadImage2D(imgFile);
        Appearance app = new Appearance();
        CompositingMode cmode = new CompositingMode();
        cmode.setBlending(CompositingMode.ALPHA);
        app.setCompositingMode(cmode);
        // A scaled sprite is sized in world units, so scale 1 makes a 1 by 1 quad; a failed image
        // load passes null and the constructor throws.
        Sprite3D spr = new Sprite3D(true, img, app);
        spr.setScale(1.0f, 1.0f, 1.0f);
        return spr;
    }

    public static boolean isNodeRendered(Node n) {
        // Reports only this node's own flag, not whether a parent has disabled rendering.
        return n.isRenderingEnabled();
    }

}
