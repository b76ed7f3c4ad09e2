/*
 * Holds a static cache of storage paths and a static list of listeners. On each broadcast the
 * receiver empties the cache, then calls onStorageChanged on every listener in registration order.
 */
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.library.base.storage.StorageListener;

import java.util.ArrayList;
import java.util.List;

public class StorageHelper
{
	public static final List<String> storagePaths = new ArrayList<String>(2);
	public static List<StorageListener>  storageListeners = new ArrayList<StorageListener>();

	public static class StorageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			storagePaths.clear();
			for (StorageListener storageListener : storageListeners) {
				storageListener.onStorageChanged();
			}
		}
	}
}
