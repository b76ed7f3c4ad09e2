/*
 * Parses the sampler version JSON into a SamplerVersion and gives the base loader the asset,
 * online and local locations of that file, in parallel with SamplerDataHandler.
 */
package sampler.data;

import app.privacy.AndroidUtils;

import app.support.text.util.MathUtil;
import app.base.FileUtils;
import app.base.Logger;

import online.torranor.AbstractConfigLoader;

import java.io.InputStream;

import org.json.JSONObject;

public class SamplerVersionHandler extends AbstractConfigLoader {

    @Override
    public Object parseStream(InputStream inputStream) {
        String result = AndroidUtils.readStreamToString(inputStream);
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                SamplerVersion version = new SamplerVersion();
                // A missing "version" key throws, so the catch below returns null.
                version.versionCode = object.getString("version");
                // Hours become milliseconds, and the long factors keep the product from
                // overflowing int; the default 24 gives 86,400,000 ms.
                version.intervalTime = object.optInt("interval", 24) * 3600L * 1000L;
                return version;
            } catch (Exception e) {
                Logger.logException("SamplerXmlVersionHandler", e);
            }
        }
        return null;
    }

    @Override
    public String getAssetName() {
        return "sampler/djmtab_sampler_version.json";
    }

    @Override
    public String getOnlineUrl() {
        // Uses the same server property and default root as the catalogue URL.
        return MathUtil.concat(System.getProperty("djmixer.sampler.server", "https://samples.example/djmtab/"), "sampler/djmtab_sampler_version.json");
    }

    @Override
    public String getLocalPath() {
        return FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_version.json";
    }
}
