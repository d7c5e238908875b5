/*
 * Opaque holder of a native address; this class has no way to free it.
 */
package org.renvavo.swig;

public class SWIGTYPE_p_ANT_compression_text_factory {
	private long swigCPtr;

	protected SWIGTYPE_p_ANT_compression_text_factory(long cPtr, boolean futureUse) {
		this.swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_ANT_compression_text_factory() {
		this.swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_ANT_compression_text_factory obj) {
		// A null handle becomes address 0.
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
