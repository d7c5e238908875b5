/*
 * Declares the static native functions that the wrapper classes in this package call; their bodies
 * live in a native library. Methods acting on an object take its raw address as jarg1 and the Java
 * wrapper as jarg1_. Pointer arguments arrive as long addresses obtained through getCPtr, with 0
 * for null. Overloaded operations get separate __SWIG_0, __SWIG_1 and __SWIG_2 names, so each has
 * one fixed signature.
 */
package org.renvavo.swig;

public class renvavo_apisJNI {
	public final static native int renvavo_index(String jarg1);

	/**
	 * Takes the options as one string; __SWIG_1 below takes argc and an argv address instead.
	 */
	public final static native int run_renvavo__SWIG_0(String jarg1);

	public final static native int run_renvavo__SWIG_1(int jarg1, long jarg2);

	/**
	 * RENVAVO_API_remote's public constructor wraps this address with ownership set, so its delete
	 * later frees it.
	 */
	public final static native long new_RENVAVO_API_remote();

	/**
	 * RENVAVO_API_remote.delete clears ownership and zeroes its address first, so a later finalize
	 * does not repeat the call.
	 */
	public final static native void delete_RENVAVO_API_remote(long jarg1);

	public final static native int RENVAVO_API_remote_open(long jarg1, RENVAVO_API_remote jarg1_, String jarg2);

	public final static native int RENVAVO_API_remote_close(long jarg1, RENVAVO_API_remote jarg1_);

	public final static native String RENVAVO_API_remote_get_connect_string(long jarg1, RENVAVO_API_remote jarg1_);

	public final static native int RENVAVO_API_remote_load_index(long jarg1, RENVAVO_API_remote jarg1_, String jarg2, String jarg3);

	public final static native String RENVAVO_API_remote_describe_index(long jarg1, RENVAVO_API_remote jarg1_);

	public final static native String RENVAVO_API_remote_search__SWIG_0(long jarg1, RENVAVO_API_remote jarg1_, String jarg2, long jarg3, long jarg4, String jarg5);

	public final static native String RENVAVO_API_remote_search__SWIG_1(long jarg1, RENVAVO_API_remote jarg1_, String jarg2, long jarg3, long jarg4);

	/**
	 * jarg3 is the length out parameter's address, 0 when the caller passes null.
	 */
	public final static native String RENVAVO_API_remote_get_document(long jarg1, RENVAVO_API_remote jarg1_, long jarg2, long jarg3);

	public final static native String RENVAVO_API_remote_send_command(long jarg1, RENVAVO_API_remote jarg1_, String jarg2);

	public final static native void RENVAVO_API_remote_exit(long jarg1, RENVAVO_API_remote jarg1_);

	/**
	 * This value backs renvavo_apisConstants.NULL.
	 */
	public final static native int NULL_get();

	public final static native long new_RENVAVO_indexer();

	/**
	 * Call this at most once per address. RENVAVO_indexer.delete() guarantees that.
	 */
	public final static native void delete_RENVAVO_indexer(long jarg1);

	public final static native void RENVAVO_indexer_init__SWIG_0(long jarg1, RENVAVO_indexer jarg1_, String jarg2);

	public final static native void RENVAVO_indexer_init__SWIG_1(long jarg1, RENVAVO_indexer jarg1_, int jarg2, long jarg3);

	public final static native void RENVAVO_indexer_init__SWIG_2(long jarg1, RENVAVO_indexer jarg1_, long jarg2);

	public final static native int RENVAVO_indexer_finish(long jarg1, RENVAVO_indexer jarg1_);

	public final static native void RENVAVO_indexer_index_document__SWIG_0(long jarg1, RENVAVO_indexer jarg1_, long jarg2, long jarg3);

	public final static native void RENVAVO_indexer_index_document__SWIG_1(long jarg1, RENVAVO_indexer jarg1_, String jarg2, String jarg3);

	/**
	 * RENVAVO_indexer.get_index turns a 0 return into null.
	 */
	public final static native long RENVAVO_indexer_get_index(long jarg1, RENVAVO_indexer jarg1_);

	public final static native long RENVAVO_indexer_get_compression_text_factory(long jarg1, RENVAVO_indexer jarg1_);

	public final static native long RENVAVO_indexer_get_document_indexer(long jarg1, RENVAVO_indexer jarg1_);

	public final static native void exit_renvavo();
}
