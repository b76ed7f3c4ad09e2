package app.sampler;

import com.prisario.mix.samples.SamplerItem;

import app.base.KeyExtractor;

/**
 * Maps a SamplerItem to its download url; anything else throws ClassCastException.
 */
public final class SamplerKeys implements KeyExtractor {
	public static final SamplerKeys INSTANCE;

	static {
		INSTANCE = new SamplerKeys();
	}



	@Override public final Object extract(Object object) {
		final var item = (SamplerItem) object;
		return item.url;
	}
}
