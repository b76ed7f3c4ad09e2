package app.misc;

import app.base.FileUtils;

public class MimeTypes {

	public static int currentIndex = -1;

	public static String getMimeType(final String path) {
		final String extension = FileUtils.getFileExtension(path, true);
		if (extension.equalsIgnoreCase(".wav")) {
			return "audio/x-wav";
		}
		if (extension.equalsIgnoreCase(".aac")) {
			return "audio/aac";
		}
		if (extension.equalsIgnoreCase(".mp3")) {
			return "audio/mpeg";
		}
		if ((extension.equalsIgnoreCase(".flac"))) {
			return "audio/flac";
		}
		return "audio/*";
	}
}
