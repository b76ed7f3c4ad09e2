/*
 * Counts from one scan: rows seen, added, updated and deleted; toString prints ignoreCount as a
 * fixed 0, as no such field exists.
 */
package app.audio.scan3;

public class ScanResult {
    public int totalCount;
    public int addCount;
    public int updateCount;
    public int deleteCount;

    @Override
    public String toString() {
        return "ScanResult{" +
                "totalCount=" + totalCount +
                ", addCount=" + addCount +
                ", ignoreCount=" + 0 +
                ", updateCount=" + updateCount +
                ", deleteCount=" + deleteCount +
                '}';
    }
}
