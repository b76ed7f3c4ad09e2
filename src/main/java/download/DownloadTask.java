/*
 * Base for download jobs, carrying status, executor, storage resolver, optional name, path and
 * listener; subclasses decide how name and listener are resolved.
 */
package download;

import java.util.concurrent.Executor;

import app.sampler.SamplePathResolver;

public abstract class DownloadTask {

    public int status;
    public Executor executor;
    public SamplePathResolver storage;

    public String name;

    public String path;

    public DownloadListener listener;

    public abstract String getName();

    public abstract DownloadListener getListener();


}
