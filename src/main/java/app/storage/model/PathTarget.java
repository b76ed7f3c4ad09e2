/*
 * Adds the destination path that a move or rename writes to.
 */
package app.storage.model;

public interface PathTarget extends UriTarget {

    /* 获取文件目标路径 */
    String getTargetPath();
}
