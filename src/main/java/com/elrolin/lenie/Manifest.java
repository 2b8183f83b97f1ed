package com.elrolin.lenie;

/**
 * Constants for the permissions declared in AndroidManifest.xml, in the form of the auto-generated Manifest class.
 */
public final class Manifest {

	public static final class permission {

		/**
		 * Values start with a dot and are not fully qualified.
		 */
		public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";

		public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
	}
}
