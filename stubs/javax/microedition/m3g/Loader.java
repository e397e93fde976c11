// Stand-in for the phone's M3G engine (JSR 184): reads the PNG and M3G files the game names from the classpath.
// Of M3G it builds the objects the game uses; geometry and other types are skipped by their length.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the whole resource, then builds one Image2D for a PNG or the M3G objects section by
 * section, and returns the M3G objects that no other read object refers to; only the types listed
 * in readObject become objects.
 */
public class Loader {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private static final byte[] M3G = {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 13, 10, 26, 10};

    private final List<Object3D> objects = new ArrayList<>();
    private final Set<Object3D> referenced = new HashSet<>();

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        byte[] data;
        try (in) {
            data = in.readAllBytes();
        }
        try {
            if (startsWith(data, PNG)) {
                ByteBuffer b = ByteBuffer.wrap(data);
                // Only the header is read, for the size and a choice between RGBA and RGB; no
                // pixels are decoded, unlike M3G, whose Loader also loads the image contents.
                return new Object3D[] {new Image2D(b.get(25) == 6 ? Image2D.RGBA : Image2D.RGB, b.getInt(16), b.getInt(20))};
            }
            if (startsWith(data, M3G)) {
                return new Loader().readM3G(ByteBuffer.wrap(data, M3G.length, data.length - M3G.length));
            }
        } catch (BufferUnderflowException | IndexOutOfBoundsException | NegativeArraySizeException | ClassCastException e) {
            throw new IOException("broken file " + name, e);
        }
        throw new IOException("neither PNG nor M3G: " + name);
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }

    private Object3D[] readM3G(ByteBuffer file) throws IOException {
        file.order(ByteOrder.LITTLE_ENDIAN);
        objects.add(null);
        while (file.hasRemaining()) {
            int start = file.position();
            int scheme = file.get();
            int total = file.getInt();
            int uncompressed = file.getInt();
            byte[] body = new byte[total - 13];
            file.get(body);
            Adler32 sum = new Adler32();
            sum.update(file.array(), start, total - 4);
            if ((int) sum.getValue() != file.getInt()) {
                throw new IOException("bad section checksum");
            }
            ByteBuffer section = ByteBuffer.wrap(scheme == 1 ? inflate(body, uncompressed) : body).order(ByteOrder.LITTLE_ENDIAN);
            while (section.hasRemaining()) {
                int type = section.get();
                byte[] object = new byte[section.getInt()];
                section.get(object);
                objects.add(readObject(type, ByteBuffer.wrap(object).order(ByteOrder.LITTLE_ENDIAN)));
            }
        }
        List<Object3D> roots = new ArrayList<>();
        for (Object3D o : objects) {
            if (o != null && !referenced.contains(o)) {
                roots.add(o);
            }
        }
        return roots.toArray(new Object3D[0]);
    }

    private static byte[] inflate(byte[] body, int length) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        byte[] out = new byte[length];
        try {
            inflater.inflate(out);
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out;
    }

    /** The object of one ObjectType and its data; null for the header and for what is not kept. */
    private Object3D readObject(int type, ByteBuffer b) throws IOException {
        switch (type) {
            case 0:
                if (b.get() != 1) {
                    throw new IOException("not M3G version 1");
                }
                return null;
            case 3: {
                Appearance a = object3D(new Appearance(), b);
                b.get();
                a.compositingMode = (CompositingMode) ref(b);
                a.fog = (Fog) ref(b);
                a.polygonMode = (PolygonMode) ref(b);
                a.material = (Material) ref(b);
                int count = b.getInt();
                for (int i = 0; i < count; i++) {
                    a.textures[i] = (Texture2D) ref(b);
                }
                return a;
            }
            case 8: {
                PolygonMode p = object3D(new PolygonMode(), b);
                p.culling = b.get() & 0xFF;
                b.get();
                b.get();
                b.get();
                b.get();
                p.perspectiveCorrection = b.get() != 0;
                return p;
            }
            case 10: {
                Image2D i = object3D(new Image2D(0, 0, 0), b);
                i.format = b.get() & 0xFF;
                b.get();
                i.width = b.getInt();
                i.height = b.getInt();
                return i;
            }
            case 13: {
                Material m = object3D(new Material(), b);
                m.ambient = color(b, 3);
                m.diffuse = color(b, 4);
                return m;
            }
            case 14: {
                Mesh m = node(new Mesh(), b);
                // The vertex buffer, and each submesh's index buffer below, are read past and
                // dropped, unlike M3G, whose Mesh keeps them.
                ref(b);
                m.appearances = new Appearance[b.getInt()];
                for (int i = 0; i < m.appearances.length; i++) {
                    ref(b);
                    m.appearances[i] = (Appearance) ref(b);
                }
                return m;
            }
            case 17: {
                Texture2D t = transformable(new Texture2D(null), b);
                t.image = (Image2D) ref(b);
                color(b, 3);
                t.blending = b.get() & 0xFF;
                t.wrapS = b.get() & 0xFF;
                t.wrapT = b.get() & 0xFF;
                t.levelFilter = b.get() & 0xFF;
                t.imageFilter = b.get() & 0xFF;
                return t;
            }
            case 22: {
                World w = node(new World(), b);
                int count = b.getInt();
                for (int i = 0; i < count; i++) {
                    w.addChild((Node) ref(b));
                }
                w.activeCamera = (Camera) ref(b);
                w.background = (Background) ref(b);
                return w;
            }
            // Types not listed give null, so references to them read as null. A World's active
            // camera and background therefore always come out null here, unlike M3G, which builds
            // those objects.
            default:
                return null;
        }
    }

    private <T extends Object3D> T object3D(T o, ByteBuffer b) {
        o.userID = b.getInt();
        int tracks = b.getInt();
        for (int i = 0; i < tracks; i++) {
            ref(b);
        }
        int parameters = b.getInt();
        for (int i = 0; i < parameters; i++) {
            b.getInt();
            b.position(b.position() + b.getInt());
        }
        return o;
    }

    private <T extends Transformable> T transformable(T t, ByteBuffer b) {
        object3D(t, b);
        if (b.get() != 0) {
            t.setTranslation(b.getFloat(), b.getFloat(), b.getFloat());
            t.setScale(b.getFloat(), b.getFloat(), b.getFloat());
            t.setOrientation(b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat());
        }
        if (b.get() != 0) {
            Transform m = new Transform();
            for (int i = 0; i < 16; i++) {
                m.m[i] = b.getFloat();
            }
            t.setTransform(m);
        }
        return t;
    }

    private <T extends Node> T node(T n, ByteBuffer b) {
        transformable(n, b);
        n.renderingEnabled = b.get() != 0;
        b.get();
        b.get();
        b.getInt();
        if (b.get() != 0) {
            b.get();
            b.get();
            ref(b);
            ref(b);
        }
        return n;
    }

    /** ColorRGB or ColorRGBA (alpha last in the file) as 0xAARRGGBB. */
    private static int color(ByteBuffer b, int bytes) {
        int rgb = (b.get() & 0xFF) << 16 | (b.get() & 0xFF) << 8 | (b.get() & 0xFF);
        return (bytes == 4 ? b.get() & 0xFF : 0xFF) << 24 | rgb;
    }

    /** Reads an ObjectIndex: the object it names, now referenced. */
    private Object3D ref(ByteBuffer b) {
        Object3D o = objects.get(b.getInt());
        if (o != null) {
            referenced.add(o);
        }
        return o;
    }
}
