/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package co.in.telvotia.app.olx;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "co.in.telvotia.app.olx.permission.C2D_MESSAGE";
	}

}
