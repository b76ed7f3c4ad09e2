/*
 * Version record parsed by SamplerVersionHandler and compared by SamplerUpdateHelper.
 */
package sampler.data;

public class SamplerVersion {
    public String versionCode;
    /**
     * Minimum time between refreshes in milliseconds, already converted from hours by the parser.
     */
    public long intervalTime;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TestVersion{");
        sb.append("mVersionCode='").append(versionCode).append('\'');
        sb.append(", mIntervalTime=").append(intervalTime);
        sb.append('}');
        return sb.toString();
    }
}
