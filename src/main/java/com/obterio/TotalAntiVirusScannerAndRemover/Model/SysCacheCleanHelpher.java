/*
 * Asks the system to free storage by calling PackageManager's freeStorageAndNotify through
 * reflection, with a request of Long.MAX_VALUE bytes, and reports completion through a static
 * observer. A fair semaphore with one permit keeps calls to clearCache one at a time. Each call
 * takes the permit, and the observer's callback gives it back, or the failure paths do so when the
 * call cannot be made.
 */
package com.obterio.TotalAntiVirusScannerAndRemover.Model;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class SysCacheCleanHelpher {
	public static boolean success = false;
	/**
	 * Created on the first clearCache call and shared by all later calls.
	 */
	private static CachePackageDataObserver mClearCacheObserver;

	/**
	 * A second clearCache blocks at acquire until the previous request's callback or failure path
	 * frees this single permit.
	 */
	private static final Semaphore clearCacheSemaphore = new Semaphore(1, true);
	/**
	 * Asking for the largest possible number of bytes makes the request as large as the API
	 * allows.
	 */
	private static final long CACHE_APP = Long.MAX_VALUE;

	public static void clearCache(final Context context) {
		if (mClearCacheObserver == null)
			mClearCacheObserver = new CachePackageDataObserver();
		final PackageManager pm = context.getPackageManager();
		// Parameter types used to find the freeStorageAndNotify overload by reflection.
		final Class[] classes = { long.class, IPackageDataObserver.class };
		try {
			clearCacheSemaphore.acquire();
		} catch (InterruptedException ignored) {
		}

		try {
			final Method freeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", classes);
			try {
				freeStorageAndNotify.invoke(pm, CACHE_APP, mClearCacheObserver);
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e) {
				// the observer will never be called, so free the permit here
				clearCacheSemaphore.release();
			}
		} catch (NoSuchMethodException e) {
			// The method does not exist on this PackageManager, so no callback will come and the
			// permit is freed here.
			clearCacheSemaphore.release();
		}
	}

	private static class CachePackageDataObserver extends
			IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			Log.d("CLEAN", "Success");
			// Sets the public success flag and frees the permit so the next clearCache call can
			// continue.
			success = true;
			clearCacheSemaphore.release();
		}
	}
}
