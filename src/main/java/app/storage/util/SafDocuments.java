/*
 * Maps file paths on the secondary storage volume to Storage Access Framework document Uris, using
 * the tree id stored under key_document_uri, and acts on those documents. buildDocumentUri does
 * the mapping, and getDocumentFile, deleteDocument and createDocumentDirs all depend on it. It
 * returns null unless at least two storage paths exist and a tree id is stored. createDocumentDirs
 * walks the tree from its root, reusing or creating each folder. deleteDocument removes a file and
 * then its parent once that is empty.
 */
package app.storage.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import app.base.Logger;
import app.util.AppUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.List;

public class SafDocuments {
    public static final String TAG = "jdoe_" + SafDocuments.class.getSimpleName();

    /**
     * 构建SD卡根目录对应的Uri（示例：content://com.android.externalstorage.documents/tree/${treeDocumentId}/document/${documentId}），文件在根目录下的路径示例：${documentId}/${treeDocumentId}/xxxx.xx
     * @param path  文件路径
     * @return treeUri   可操作SD卡的Uri
     */
    public static String buildDocumentUri(Context context, String path){
        // [content://com.android.externalstorage.documents/tree/主键/document/主键/bms_dat_tmp]
        if(TextUtils.isEmpty(path)) return null;

        String treeUri = null;
        List<String> paths = AppUtils.getStoragePaths(context);
        PreferenceHolder preferenceHolder = PreferenceHolder.getInstance();
        String uriRoot = preferenceHolder.preferences.getString("key_document_uri", null);
        // The second storage path is taken as the root the stored tree covers; with fewer paths or
        // no stored tree the result is null.
        if(paths != null && paths.size() >= 2 && !TextUtils.isEmpty(uriRoot)) {
            String secondaryStorage = paths.get(1);
            if(secondaryStorage.equals(path)) {
                // The root itself gets a trailing separator so that its relative part is / rather
                // than empty, which encodes to %2F.
                path = path + File.separator;
            }
            String filePath = path;
            try {
                // The part after the root has each separator encoded: /storage/VOL/DCIM/a.jpg
                // under root /storage/VOL becomes %2FDCIM%2Fa.jpg.
                filePath = path.substring(paths.get(1).length()).replaceAll(File.separator, "%2F");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(filePath)) return null;

            String treeDocumentId = uriRoot;
            // Splitting on the encoded colon drops a trailing empty piece, so VOL%3A yields one
            // piece and VOL%3Adata yields two.
            String[] documentIds = uriRoot.split("%3A");
            if(documentIds.length == 0) return null;

            if(documentIds.length == 1) {
                // 如：content://com.android.externalstorage.documents/tree/7B86-1BF8%3A/document/7B86-1BF8%3A/system%2Fapp%2Fxxx.apk
                String documentId = treeDocumentId;
                // With nothing after the colon, the document id is the tree id plus the encoded
                // path, for example VOL%3A%2FDCIM%2Fa.jpg.
                treeUri = "content://com.android.externalstorage.documents/tree/" + treeDocumentId + "/document/" + documentId + filePath;
            }else if(documentIds.length == 2) {
                // 如：content://com.android.externalstorage.documents/tree/7B86-1BF8%3Adata%2Fapp%2F%2Fcom.xx.demo/document/7B86-1BF8%3Adata%2Fapp%2F%2Fcom.xx.demo%2Fxxxx.xml
                // 如：content://com.android.externalstorage.documents/tree/7B86-1BF8%3Adata%2Fapp%2F%2Fcom.xx.demo/document/7B86-1BF8%3Adata%2Fapp%2F%2Fcom.xx.demo%2Fcacache
                // 如：content://com.android.externalstorage.documents/tree/7B86-1BF8%3Aui%2Fapp%2F%2Fcom.xx.demo/document/7B86-1BF8%3Aui%2Fapp%2F%2Fcom.xx.demo
                String documentKey = documentIds[1];
                // The folder key is searched in the already encoded path, so keys like data%2Fapp
                // still match. For key data and path %2Fdata%2Fx.txt the index is 3, giving the
                // document id VOL%3Adata%2Fx.txt. A missing key, or more than two pieces, leaves
                // the result null.
                int documentKeyIndex = filePath.indexOf(documentKey);
                if(documentKeyIndex >= 0) {
                    String documentId = treeDocumentId + filePath.substring(documentKeyIndex + documentKey.length());
                    treeUri = "content://com.android.externalstorage.documents/tree/" + treeDocumentId + "/document/" + documentId;
                }
            }
            Logger.logError(TAG, "--->>> 拼接后操作路径：" + treeUri);
        }
        return treeUri;
    }

    public static void createDocumentDirs(Context context, String path) {
        // The path must start with the secondary root plus a separator. That prefix is cut and the
        // rest is split into folder names, so /storage/VOL/A/B gives A and B.
        String base = AppUtils.getSecondaryStoragePath(context) + File.separator;
        path = path.substring(base.length());
        String[] dirs = path.split("/");

        String uri = buildDocumentUri(context, base);
        DocumentFile rootDocument = null;
        try {
            Uri treeUri = Uri.parse(uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the tree part of the built Uri is used, resolving to the tree's root
                // document. Any failure here, or an API level below 21, leaves rootDocument null
                // and nothing is created.
                rootDocument = DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(rootDocument != null) {
            for (String dir : dirs) {
                // Empty names from repeated separators are skipped.
                if (!TextUtils.isEmpty(dir)) {
                    if (rootDocument == null) {
                        break;
                    }
                    // An existing child of that name is reused, otherwise it is created; if
                    // creation returns null, the walk stops at the next name.
                    DocumentFile childDocument = findExistDocumentFile(rootDocument, dir);
                    if (childDocument == null) {
                        childDocument = rootDocument.createDirectory(dir);
                    }
                    rootDocument = childDocument;
                }
            }
            if(rootDocument != null) {
                rootDocument.exists();
            }
        }
    }

    /**
     * Deletes path through SAF, then its parent if that is left empty. Returns false when the file
     * did not exist or its SAF delete failed; the parent's delete does not change the result.
     */
    public static boolean deleteDocument(Context context, String path) {
        if(TextUtils.isEmpty(path)) return false;
        File targetFile = new File(path);
        if(targetFile.exists()){
            DocumentFile documentFile = getDocumentFile(context, path);
            // Without a document for the path nothing is deleted, yet the method still goes on to
            // the parent check and returns true.
            if(documentFile != null) {
                try {
                    if (!DocumentsContract.deleteDocument(context.getContentResolver(), documentFile.getUri())) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            File dirFile = new File(targetFile.getParent());
            if(dirFile.exists()){
                File[] files = dirFile.listFiles();
                boolean noFileExists = false;
                // A parent whose listing is null or empty counts as empty and is deleted through
                // SAF, with any error ignored.
                if(files == null || files.length == 0){
                    noFileExists = true;
                }
                if(noFileExists){
                    DocumentFile parentDocumentFile = getDocumentFile(context, dirFile.getPath());
                    if(parentDocumentFile != null) {
                        try {
                            DocumentsContract.deleteDocument(context.getContentResolver(), parentDocumentFile.getUri());
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static DocumentFile getDocumentFile(Context context, String path) {
        if(!TextUtils.isEmpty(path)) {
            // Returns null when the path is empty or buildDocumentUri returns null; otherwise
            // fromSingleUri wraps the built Uri.
            path = buildDocumentUri(context, path);
            if(!TextUtils.isEmpty(path)) {
                Uri uri = Uri.parse(path);
                return DocumentFile.fromSingleUri(context, uri);
            }
        }
        return null;
    }

    private static DocumentFile findExistDocumentFile(DocumentFile rootDocument, String path) {
        // Linear scan for the first child whose name equals path exactly; returns null when none
        // matches.
        DocumentFile[] documentFiles = rootDocument.listFiles();
        for (DocumentFile file : documentFiles) {
            if (path.equals(file.getName())) {
                return file;
            }
        }
        return null;
    }
}
