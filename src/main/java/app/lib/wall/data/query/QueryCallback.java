/*
 * A single-method hook that turns the gift list into one typed result.
 */
package app.lib.wall.data.query;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Computes a result from the current gift list (see GiftDataSource.queryGifts).
 */
public interface QueryCallback<T> {
    T query(List<GiftEntity> gifts);
}
