/*
 * An empty class with no fields or methods.
 */
package download.task;

public class DownloadStub {
}
