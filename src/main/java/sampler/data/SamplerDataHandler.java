/*
 * Turns the sampler catalogue JSON into a SamplerGroupList and gives the base loader three places
 * to find that JSON: a bundled asset, an online URL and a local file. parseStream reads the whole
 * stream as text. It builds one SamplerGroup per "samplers" entry and one SamplerItem per entry of
 * that group's "items". Every media address is prefixed with the top-level "server" string and the
 * group's folder. Any parse failure is logged and returns null rather than a partial list.
 */
package sampler.data;

import android.util.Log;

import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;

import app.privacy.AndroidUtils;

import app.support.text.util.MathUtil;
import app.base.FileUtils;
import app.base.Logger;

import online.torranor.AbstractConfigLoader;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SamplerDataHandler extends AbstractConfigLoader {

    @Override
    public Object parseStream(InputStream inputStream) {
        String result = AndroidUtils.readStreamToString(inputStream);
        if (result != null) {
            try {
                SamplerGroupList list = new SamplerGroupList();
                JSONObject object = new JSONObject(result);
                // optString gives an empty string when "server" is absent, so addresses then begin
                // with the folder; the value is joined with no separator, so it needs its own
                // trailing slash.
                String server = object.optString("server");
                JSONArray samplers = object.optJSONArray("samplers");
                // If "samplers" is missing, samplers is null and the exception from length() is
                // caught below, so the whole load returns null.
                for (int i = 0; i < samplers.length(); i++) {
                    JSONObject sampler = samplers.getJSONObject(i);
                    SamplerGroup samplerGroup = new SamplerGroup();
                    samplerGroup.id = sampler.getString("id");
                    samplerGroup.title = sampler.getString("title");
                    samplerGroup.description = sampler.optString("des", "");
                    // Example: server "base/", id "7" and no "folder" or "preview" keys give
                    // folder "group_7" and previewUrl "base/group_7/preview.mp3".
                    String folder = sampler.optString("folder", "group_" + samplerGroup.id);
                    samplerGroup.previewUrl = server + folder + "/" + sampler.optString("preview", "preview.mp3");
                    samplerGroup.imageUrl = server + folder + "/" + sampler.optString("image", "icon.webp");
                    if (Logger.enabled) {
                        Log.e("SamplerXmlDataHandler", "loadFromStream preview:" + samplerGroup.previewUrl);
                    }
                    // Unlike preview and image, "items" is required; getJSONArray throws without
                    // it and the whole load fails.
                    JSONArray items = sampler.getJSONArray("items");
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        SamplerItem samplerItem = new SamplerItem();
                        samplerItem.id = item.getString("id");
                        samplerItem.title = item.getString("title");
                        // An item without "file" defaults to item_<id>.wav, so id "3" in folder
                        // "group_7" gives "base/group_7/item_3.wav".
                        samplerItem.url = server + folder + "/" + item.optString("file", "item_" + samplerItem.id + ".wav");
                        if (Logger.enabled) {
                            Log.e("SamplerXmlDataHandler", "loadFromStream item:" + samplerItem.url);
                        }
                        samplerGroup.items.add(samplerItem);
                    }
                    list.groups.add(samplerGroup);
                }
                return list;
            } catch (Exception e) {
                Logger.logException("SamplerXmlDataHandler", e);
            }
        }
        return null;
    }

    @Override
    public String getAssetName() {
        return "sampler/djmtab_sampler_data.json";
    }

    @Override
    public String getOnlineUrl() {
        // A "djmixer.sampler.server" system property replaces the default server root; the
        // relative part matches getAssetName.
        return MathUtil.concat(System.getProperty("djmixer.sampler.server", "https://samples.example/djmtab/"), "sampler/djmtab_sampler_data.json");
    }

    @Override
    public String getLocalPath() {
        // The cached copy sits under the app files directory, at the same relative path as the
        // asset.
        return FileUtils.getFilesDirPath() + "sampler/djmtab_sampler_data.json";
    }
}
