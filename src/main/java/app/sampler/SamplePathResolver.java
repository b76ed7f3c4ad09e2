/*
 * Rebases a path onto the app files directory from its "sampler/" segment; without that segment
 * substring throws.
 */
package app.sampler;

import app.base.FileUtils;

public class SamplePathResolver {
	public String resolveSamplerPath(final String path) {
		final int index = path.indexOf("sampler/") ;
		final String prefix = FileUtils.getFilesDirPath() ;
		return prefix + path.substring(index) ;
	}
}
