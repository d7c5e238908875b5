package org.renvavo.swig;

/** <p>RENVAVO API - search remotely</p>
 */
public class RENVAVO_API_remote {
	/**
	 * Address of the native object, or 0 once delete() has run. getCPtr also returns 0 for a null
	 * wrapper.
	 */
	private long swigCPtr;
	/**
	 * Ownership is cleared before the native delete, so a later delete() or finalization never
	 * frees the object twice.
	 */
	protected boolean swigCMemOwn;

	/** Wraps an existing native RENVAVO_API_remote pointer.
	 * @param cPtr The native pointer.
	 * @param cMemoryOwn Whether this object owns (and so deletes) the native object.
	 */
	protected RENVAVO_API_remote(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(RENVAVO_API_remote obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * If delete() was never called, the collector still frees an owned native object through this
	 * method.
	 */
	protected void finalize() {
		this.delete();
	}

	/**
	 * This method is synchronized, so concurrent callers cannot both see a nonzero pointer and
	 * both free it. It is also idempotent. The pointer is zeroed even when not owned, so methods
	 * called afterwards pass 0 to native code.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				renvavo_apisJNI.delete_RENVAVO_API_remote(this.swigCPtr);
			}

			this.swigCPtr = 0;
		}

	}

	/** Constructor. Creates a remote link to an RENVAVO search engine
	 */
	public RENVAVO_API_remote() {
		// The new native object is owned by this wrapper, so delete() frees it.
		this(renvavo_apisJNI.new_RENVAVO_API_remote(), true);
	}

	/** <P>Initialise this class to connect to a remote RENVAVO.</P>
	 * @param connect_string A string used to connect.
	 */
	public int open(String connect_string) {
		// Passing this alongside the address keeps the wrapper reachable, and so not finalized,
		// for the whole native call.
		return renvavo_apisJNI.RENVAVO_API_remote_open(this.swigCPtr, this, connect_string);
	}

	/** <P>Close the API.</P>
	 */
	public int close() {
		return renvavo_apisJNI.RENVAVO_API_remote_close(this.swigCPtr, this);
	}

	public String get_connect_string() {
		return renvavo_apisJNI.RENVAVO_API_remote_get_connect_string(this.swigCPtr, this);
	}

	/** Load an index in the search engine.
	 * @param doclist_filename The file containing the document list.
	 * @param index_filename The file containing the inverted index (file location on the server, not local)
	 * @return 0 if successful
	 */
	public int load_index(String doclist_filename, String index_filename) {
		return renvavo_apisJNI.RENVAVO_API_remote_load_index(this.swigCPtr, this, doclist_filename, index_filename);
	}

	/** Get a human readable description string for the loaded index
	 * @return A human readable description string.
	 */
	public String describe_index() {
		return renvavo_apisJNI.RENVAVO_API_remote_describe_index(this.swigCPtr, this);
	}

	/** Search the document collection
	 * @param query The query in plain text.
	 * @param top_of_page The first hit on the page of results to return.
	 * @param page_length The maximum number of hits to return on the page.
	 * @param ranker The class name of the ranker to use.
	 * @return A response in XML.
	 */
	public String search(String query, long top_of_page, long page_length, String ranker) {
		return renvavo_apisJNI.RENVAVO_API_remote_search__SWIG_0(this.swigCPtr, this, query, top_of_page, page_length, ranker);
	}

	/** Search the document collection (use the default ranker)
	 * @param query The query in plain text.
	 * @param top_of_page The first hit on the page of results to return.
	 * @param page_length The maximum number of hits to return on the page.
	 * @return A response in XML.
	 */
	public String search(String query, long top_of_page, long page_length) {
		return renvavo_apisJNI.RENVAVO_API_remote_search__SWIG_1(this.swigCPtr, this, query, top_of_page, page_length);
	}

	/** Get a string (or text) value associated with a result.
	 * @param docid The docid of the document to return the text for.
	 * @param length The length of the returned document (out parameter).
	 * @return The text of a document.
	 */
	public String get_document(long docid, SWIGTYPE_p_long_long length) {
		// A null length handle reaches native code as address 0.
		return renvavo_apisJNI.RENVAVO_API_remote_get_document(this.swigCPtr, this, docid, SWIGTYPE_p_long_long.getCPtr(length));
	}

	/** Send a command directly to the search engine
	 * @param command The command including all parameters.
	 * @return The response if any.
	 */
	public String send_command(String command) {
		return renvavo_apisJNI.RENVAVO_API_remote_send_command(this.swigCPtr, this, command);
	}

	/** Shut down the remote connection.
	 */
	public void exit() {
		renvavo_apisJNI.RENVAVO_API_remote_exit(this.swigCPtr, this);
	}
}
