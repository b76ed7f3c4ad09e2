package online.torranor;

import com.app.media.loader.RemoteLoader;
import sampler.data.SamplerUpdateHelper;

/**
 * Holds the sources and helpers that ConfigLoader reads; assetsSource yields versions and
 * sdcardSource yields configs.
 */
public class ConfigParams<A, B> {

  public ConfigSource<A> assetsSource;
  public ConfigSource<B> sdcardSource;
  public SamplerUpdateHelper<A> versionComparator;

  public String key;
  public boolean disabled = false;
  public boolean pending = false;

  public RemoteLoader<B> remoteLoader;

}
