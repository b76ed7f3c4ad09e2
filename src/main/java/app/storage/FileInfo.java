/*
 * Pairs a file path with its size as a long.
 */
package app.storage;

public class FileInfo {
	public String path;
	public long size;
}
