/*
 * Opaque native address passed as argv, alongside argc, to RENVAVO_indexer.init and
 * renvavo_apis.run_renvavo.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_p_char {
	private long swigCPtr;

	protected SWIGTYPE_p_p_char(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_p_char() {
		this.swigCPtr = 0;
	}

	/**
	 * null gives 0.
	 */
	protected static long getCPtr(SWIGTYPE_p_p_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
