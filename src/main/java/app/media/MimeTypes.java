/*
 * Classifies paths by file extension into numeric categories. A static table is filled once when
 * the class loads and maps lower-case extensions to MimeType entries. getMimeType takes the text
 * after the last dot of a path, lower-cases it and looks it up, falling back to category 7 for
 * unknown extensions. FileLister uses the category to choose which MediaStore collection a path
 * belongs to.
 */
package app.media;

import java.util.HashMap;

public class MimeTypes {
    /**
     * Holds only the category number, one of 1 to 7 as assigned in the static block below.
     */
    public static class MimeType {
        public int category;

        public MimeType(int category, String mimeType) {
            this.category = category;
        }
    }

    /**
     * Keyed by lower-case extension. HashMap accepts the null key, which register(null, ...) uses.
     * Every write shown happens in the static initializer.
     */
    public static final HashMap<String, MimeType> MIME_TYPES = new HashMap<>();

    public static MimeType getMimeType(String path) {
        String extension = null;
        // The extension is everything after the last dot, even past a slash: "/a.b/readme" gives
        // "b/readme", which matches nothing and ends as category 7. With no dot the extension
        // stays null, and the lookup hits the null entry registered below, also category 7.
        int lastIndexOf = path.lastIndexOf(".");
        if (lastIndexOf >= 0) {
            extension = path.substring(lastIndexOf + 1).toLowerCase();
        }
        MimeType mimeType = MIME_TYPES.get(extension);
        // Fallback for extensions missing from the table, e.g. "song.xyz"; a new object is built
        // on each such call.
        if (mimeType == null) {
            mimeType = new MimeType(7, "*/*");
        }
        return mimeType;
    }

    /**
     * A later registration of the same extension replaces the earlier one.
     */
    public static void register(String extension, int category, String mimeType) {
        MIME_TYPES.put(extension, new MimeType(category, mimeType));
    }

    static {
        // Category numbers: audio 1, video 2, document-like files 3, image 4, package 5, archive
        // 6, unknown 7. FileLister.getContentUri relies on 1, 2 and 4 to pick the audio, video and
        // image collections.
        int pkg = 5;
        int unknown = 7;
        int file = 3;
        int archive = 6;
        int audio = 1;
        int image = 4;
        int video = 2;
        register("apk", pkg, "application/vnd.android.package-archive");
        register("bin", unknown, "application/octet-stream");
        register("class", unknown, "application/octet-stream");
        register("exe", unknown, "application/octet-stream");
        // The null key gives paths without any dot category 7 through the normal lookup.
        register(null, unknown, "*/*");
        register("doc", file, "application/msword");
        register("pdf", file, "application/pdf");
        register("rtf", file, "application/rtf");
        register("mpc", file, "application/vnd.mpohun.certificate");
        register("msg", file, "application/vnd.ms-outlook");
        register("pps", file, "application/vnd.ms-powerpoint");
        register("ppt", file, "application/vnd.ms-powerpoint");
        register("wps", file, "application/vnd.ms-works");
        register("wpl", file, "application/vnd.ms-wpl");
        register("js", file, "application/x-javascript");
        register("htm", file, "text/html");
        register("html", file, "text/html");
        register("c", file, "text/plain");
        register("conf", file, "text/plain");
        register("cpp", file, "text/plain");
        register("h", file, "text/plain");
        register("java", file, "text/plain");
        register("log", file, "text/plain");
        register("prop", file, "text/plain");
        register("rc", file, "text/plain");
        register("sh", file, "text/plain");
        register("txt", file, "text/plain");
        register("xml", file, "text/plain");
        register("jar", archive, "application/java-archive");
        register("tgz", archive, "application/x-compressed");
        register("gtar", archive, "application/x-gtar");
        register("gz", archive, "application/x-gzip");
        register("rar", archive, "application/x-rar-compressed");
        register("tar", archive, "application/x-tar");
        register("z", archive, "application/x-compress");
        register("zip", archive, "application/zip");
        register("amr", audio, "audio/amr");
        register("awb", audio, "audio/amr-wb");
        register("imy", audio, "audio/imelody");
        register("mid", audio, "audio/midi");
        register("xmf", audio, "audio/midi");
        register("rtttl", audio, "audio/midi");
        register("m4a", audio, "audio/mp4");
        register("4a", audio, "audio/mp4a-latm");
        register("m4b", audio, "audio/mp4a-latm");
        register("m4p", audio, "audio/mp4a-latm");
        register("mpga", audio, "audio/mpeg");
        register("ogg", audio, "audio/ogg");
        register("smf", audio, "audio/sp-midi");
        register("mp2", audio, "audio/x-mpeg");
        register("mp3", audio, "audio/x-mpeg");
        register("m3u", audio, "audio/x-mpegurl");
        register("wma", audio, "audio/x-ms-wma");
        // "wmv" is registered again as video further down. That later put wins, so "wmv" resolves
        // to category 2.
        register("wmv", audio, "audio/x-ms-wmv");
        register("pls", audio, "audio/x-scpls");
        register("wav", audio, "audio/x-wav");
        register("aiff", audio, "audio/aiff");
        register("aac", audio, "audio/x-aac");
        register("flac", audio, "audio/x-flac");
        register("ape", audio, "audio/x-ape");
        register("caf", audio, "audio/x-caf");
        register("bmp", image, "image/bmp");
        register("gif", image, "image/gif");
        register("jpeg", image, "image/jpeg");
        register("jpg", image, "image/jpeg");
        register("png", image, "image/png");
        register("wbmp", image, "image/vnd.wap.wbmp");
        register("3gp", video, "video/3gpp");
        register("3gpp", video, "video/3gpp");
        register("3g2", video, "video/3gpp2");
        register("3gpp2", video, "video/3gpp2");

        // Video entries map to category 2, so getContentUri sends, for example, "clip.mp4" to the
        // video collection of its volume.
        register("mp4", video, "video/mp4");
        register("mpg4", video, "video/mp4");
        register("mpe", video, "video/mpeg");
        register("mpeg", video, "video/mpeg");
        register("mpg", video, "video/mpeg");
        register("mov", video, "video/quicktime");
        register("qt", video, "video/quicktime");
        register("movie", video, "video/x-sgi-movie");
        register("m4u", video, "video/vnd.mpegurl");
        register("m4v", video, "video/x-m4v");
        register("asf", video, "video/x-ms-asf");
        register("asx", video, "video/x-ms-asf");
        register("lsf", video, "video/x-ms-asf");
        register("lsx", video, "video/x-ms-asf");
        register("fvi", video, "video/isivideo");
        register("avi", video, "video/x-msvideo");
        register("wmv", video, "video/x-ms-wmv");
        register("wv", video, "video/wavelet");
        register("wvx", video, "video/x-ms-wvx");
        register("wm", video, "video/x-ms-wm");
        register("wmx", video, "video/x-ms-wmx");
        register("rmvb", video, "video/x-pn-realvideo");
        register("flv", video, "video/flv");
        register("f4v", video, "video/f4v");
        register("ogv", video, "video/ogg");
        register("webm", video, "video/webm");
        register("dv", video, "video/x-dv");
        register("mkv", video, "video/x-matroska");
        register("rv", video, "video/vnd.rn-realvideo");
        register("vob", video, "video/*");
        register("mng", video, "video/x-mng");
        register("pvx", video, "video/x-pv-pvx");
        register("vdo", video, "video/vdo");
        register("viv", video, "video/vivo");
        register("vivo", video, "video/vivo");
    }
}
