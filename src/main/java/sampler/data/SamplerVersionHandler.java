package sampler.data;

import app.privacy.AndroidUtils;

import app.gen.text.concat.MathUtil;
import app.base.util.FileUtils;
import app.base.util.Logger;

import app.core.online.DataHandler;

import java.io.InputStream;

import org.json.JSONObject;

public class SamplerVersionHandler extends DataHandler {

    @Override
    public Object loadFromStream(InputStream inputStream) {
        String result = AndroidUtils.readStreamToString(inputStream);
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                SamplerVersion version = new SamplerVersion();
                version.versionCode = object.getString("version");
                // Interval comes in hours with a default of 24, e.g. 24 gives 86400000 ms.
                version.intervalTime = object.optInt("interval", 24) * 3600L * 1000L;
                return version;
            } catch (Exception e) {
                Logger.error("SamplerXmlVersionHandler", e);
            }
        }
        return null;
    }

    @Override
    public String getAssetPath() {
        return "sampler/djmtab_sampler_version.json";
    }

    @Override
    public String getServerUrl() {
        return MathUtil.concat("https://samples.example/djmtab/", "sampler/djmtab_sampler_version.json");
    }

    @Override
    public String getCachePath() {
        return FileUtils.getRootDirectory() + "sampler/djmtab_sampler_version.json";
    }
}
