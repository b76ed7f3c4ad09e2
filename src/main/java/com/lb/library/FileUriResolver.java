/*
 * Single static lookup from a content URI to a File: the first path segment selects the root, and
 * the rest is decoded under it.
 */
package com.lb.library;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import app.base.AppContext;

/**
 * Turns a content URI of CustomFileProvider back into its file, with the roots of
 * res/xml/file_paths.xml: "external" = external storage, "files" = the files folder, "cache" =
 * the cache folder. The URI path is /root-name/path-under-root.
 */
public class FileUriResolver {

    public static File resolveFile(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A URI with no path segments fails here at get(0).
        String rootName = segments.get(0);
        // Drops the leading slash, the root name and the slash after it; e.g. "/files/a%20b.txt"
        // has root "files" (5 chars), so substring(7) leaves "a%20b.txt", decoded below to "a
        // b.txt".
        String path = uri.getEncodedPath().substring(rootName.length() + 2);
        Context context = AppContext.getInstance().context;
        File root;
        if ("external".equals(rootName)) {
            root = Environment.getExternalStorageDirectory();
        } else if ("files".equals(rootName)) {
            root = context.getFilesDir();
        } else if ("cache".equals(rootName)) {
            root = context.getCacheDir();
        } else {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        return new File(root, Uri.decode(path));
    }
}
