package org.renvavo.swig;

public class renvavo_apis implements renvavo_apisConstants {
	public static int renvavo_index(String options) {
		return renvavo_apisJNI.renvavo_index(options);
	}

	/** <p>RENVAVO </p>
	 * <b>WARNING Do not call "run_renvavo()" multiple times (unless you call "exit_renvavo" before each call).</b>
	 */
	public static int run_renvavo(String options) {
		return renvavo_apisJNI.run_renvavo__SWIG_0(options);
	}

	/**
	 * The argv handle goes to native code as a raw address, and a null handle becomes 0.
	 */
	public static int run_renvavo(int argc, SWIGTYPE_p_p_char argv) {
		return renvavo_apisJNI.run_renvavo__SWIG_1(argc, SWIGTYPE_p_p_char.getCPtr(argv));
	}

	/** Remote client exits
	 */
	public static void exit_renvavo() {
		// Per the warning above, call this before each repeated run_renvavo.
		renvavo_apisJNI.exit_renvavo();
	}

}
