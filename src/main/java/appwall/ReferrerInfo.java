/*
 * Holds the display data for one promoted app, plus optional campaign tags for a store referrer.
 */
package appwall;

public class ReferrerInfo {
    public String title;
    public String shareUrl;
    public String iconUrl;
    public String description;
    public String url;
    public String packageName;
    public boolean isNew;
    public boolean isFree;
    public boolean isHot;
    public String utmSource;
    public String utmCampaign;

    public String buildReferrerParam() {
        String referrerParam;
        // Both tags are needed. For example, source "a" and campaign "b" give
        // "&referrer=utm_source%3Da%26utm_campaign%3Db", where the encoded = and & keep the whole
        // referrer inside one parameter.
        if (utmSource == null || utmCampaign == null) {
            referrerParam = "";
        }
        else {
            referrerParam = new StringBuilder("&referrer=utm_source%3D")
                    .append(utmSource).append("%26utm_campaign%3D").append(utmCampaign)
                    .toString();
        }
        return referrerParam;
    }

    public boolean isValid() {
        // iconUrl and packageName are not checked.
        return !(title == null || url == null || description == null || shareUrl == null);
    }

}
