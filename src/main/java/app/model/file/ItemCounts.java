/*
 * Plain holder for a folder count and a file count.
 */
package app.model.file;

public class ItemCounts {
    public int folderCount; // 文件夹数量
    public int fileCount;  // 文件数量
}
