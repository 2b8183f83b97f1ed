/*
 * Declares callback interfaces shared by managers, plus an init listener field that subclasses
 * such as LibrariesManager set and notify.
 */
package com.elrolin.lenie.managers;

public class BaseManager {

	public interface Callback {
		void success();

		void failed(String errormsg);

		void done();
	}

	public interface ManagerInitListener {

		void managerInited();

		void managerCouldNotInitiate();
	}

	private static final String LOG_TAG = BaseManager.class.getSimpleName();

	/**
	 * Null when no listener was given, so subclasses check it before notifying.
	 */
	protected ManagerInitListener managerInitListener = null;
}
