/*
 * Opaque native address passed to RENVAVO_indexer.index_document as the document's file list; this
 * class never frees it.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_ANT_directory_iterator_object {
	private long swigCPtr;

	protected SWIGTYPE_p_ANT_directory_iterator_object(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	/**
	 * Starts at address 0.
	 */
	protected SWIGTYPE_p_ANT_directory_iterator_object() {
		this.swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_ANT_directory_iterator_object obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
