package ad.pool;

import app.ads.agent.BaseAd;

/**
 * One slot per configured id of a group. A slot's index is the id index it loads.
 */
public class AdPoolEntry {
	public final BaseAd[] slots;

	public AdPoolEntry(int size) {
		slots = new BaseAd[size];
	}

	// Removes and returns the first loaded ad (state 2), or null
	public BaseAd takeReady() {
		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i] != null && this.slots[i].getState() == 2) {
				BaseAd admobAd = this.slots[i];
				this.slots[i] = null;
				return admobAd;
			}
		}
		return null;
	}
}
