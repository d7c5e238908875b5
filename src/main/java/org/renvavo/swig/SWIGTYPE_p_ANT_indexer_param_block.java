/*
 * Opaque native address given to RENVAVO_indexer.init as the parameter block; only the address is
 * kept.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_ANT_indexer_param_block {
	private long swigCPtr;

	protected SWIGTYPE_p_ANT_indexer_param_block(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_ANT_indexer_param_block() {
		this.swigCPtr = 0;
	}

	/**
	 * null gives 0.
	 */
	protected static long getCPtr(SWIGTYPE_p_ANT_indexer_param_block obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
