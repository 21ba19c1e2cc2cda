/*
 * Posts the runnable given at construction after storing a message that getMessage returns, with
 * an empty message reported as null.
 */
package com.pelnevio.hainguyen273.app2card;

import android.os.Handler;

public class AppInitializerHandler extends Handler {
	private String _msg = null;
	private Runnable _runnable;

	public AppInitializerHandler(Runnable runnable) {
		_runnable = runnable;
	}

	public void post(String message) {
		_msg = message;
		super.post(_runnable);
	}

	public void post() {
		_msg = null;
		super.post(_runnable);
	}

	public String getMessage() {
		return "".equals(_msg) ? null : _msg;
	}
}
