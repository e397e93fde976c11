// Stand-in for the phone's M3G engine (JSR 184): a light node; nothing is lit.
package javax.microedition.m3g;

public class Light extends Node {
    float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
