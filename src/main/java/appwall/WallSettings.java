/*
 * Plain mutable app wall flags: all start false except notifyOnOpen, and displayMode starts at 1.
 */
package appwall;

public class WallSettings {
    public boolean cacheEnabled;
    public boolean notifyOnOpen = true;
    public boolean fastModeEnabled = false;
    public boolean debugMode = false;
    public boolean testMode = false;
    public boolean previewMode = false;
    public int displayMode = 1;
}
