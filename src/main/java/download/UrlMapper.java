/*
 * Rewrites a download URL before the connection is opened.
 */
package download;

/**
 * 文件下载的URL映射接口
 */
public interface UrlMapper {

	String map(String url);

}
