/*
 * Exposes a file's path and a content Uri chosen by an integer argument.
 */
package app.storage.model;

import android.net.Uri;

public interface UriTarget {

    /* 获取文件路径 */
    String getPath();

    /* 获取文件Uri */
    Uri getUri(int baseUri);
}
