/*
 * Holds what ConfigLoader's tasks read: a version loader, a data loader, a version and timing
 * helper, a key, flags and a remote loader.
 */
package online.torranor;

import app.listener.SamplerStoreHolder;
import sampler.data.SamplerUpdateHelper;

public class ConfigParams<A, B> {

  public AbstractConfigLoader<A> assetsSource;
  public AbstractConfigLoader<B> sdcardSource;
  public SamplerUpdateHelper versionComparator;

  public String key;
  /**
   * When set, StartupTask returns its local result without checking online.
   */
  public boolean disabled = false;
  public boolean pending = false;

  public SamplerStoreHolder remoteLoader;

}
