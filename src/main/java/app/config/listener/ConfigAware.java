package app.config.listener;

/**
 * 标记接口。
 */
public interface ConfigAware {
}
