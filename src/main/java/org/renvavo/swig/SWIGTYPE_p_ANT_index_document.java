/*
 * Opaque native address returned by RENVAVO_indexer.get_document_indexer, which gives null instead
 * of a 0-address handle.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_ANT_index_document {
	private long swigCPtr;

	/**
	 * futureUse is ignored.
	 */
	protected SWIGTYPE_p_ANT_index_document(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_ANT_index_document() {
		this.swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_ANT_index_document obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
