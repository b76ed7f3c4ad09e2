/*
 * Base service that registers itself with the shared AppContext on creation and keeps AppContext's
 * running-service count and lifecycle dispatch in step with its own create and destroy. Binding is
 * not offered, because onBind returns null.
 */
package com.lb.library.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.base.AppContext;

public abstract class LifecycleService extends Service implements AppContext.AppInitCallback
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppContext.getInstance().register(this, this);
		AppContext appContext = AppContext.getInstance();
		appContext.serviceCount.incrementAndGet();
		// The count changes before dispatch in both onCreate and onDestroy, so listeners already
		// see the updated count.
		appContext.dispatchLifecycleEvent(this, 7);
	}

	@Override
	public void onDestroy()
	{
		AppContext appContext = AppContext.getInstance();
		appContext.serviceCount.decrementAndGet();
		appContext.dispatchLifecycleEvent(this, 8);
		super.onDestroy();
	}

	@Override
	public void onApplicationCreate(Application application)
	{
	}

}
