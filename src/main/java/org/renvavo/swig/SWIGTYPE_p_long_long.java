/*
 * Opaque native address passed as RENVAVO_API_remote.get_document's length out parameter and
 * RENVAVO_indexer.index_document's doc.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_long_long {
	private long swigCPtr;

	protected SWIGTYPE_p_long_long(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_long_long() {
		this.swigCPtr = 0;
	}

	/**
	 * null gives 0.
	 */
	protected static long getCPtr(SWIGTYPE_p_long_long obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
