/*
 * Plain holder of an index and a label, taken from the constructor's first string argument.
 */
package app.audio.mixer.stream;

public class TrackInfo {
    public int index;
    public String label;
    
    public TrackInfo(int paramInt, String paramString1, String paramString2) {
        this.index = paramInt;
        this.label = paramString1;
    }
}
