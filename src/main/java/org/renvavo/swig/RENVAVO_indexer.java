package org.renvavo.swig;

/** RENVAVO API - index documents
 */
public class RENVAVO_indexer {
	/**
	 * Address of the native indexer, or 0 once delete() has run.
	 */
	private long swigCPtr;
	/**
	 * Ownership is cleared before the native delete, so a repeated delete() never frees twice.
	 */
	protected boolean swigCMemOwn;

	/** Wraps an existing native RENVAVO_indexer pointer.
	 * @param cPtr The native pointer.
	 * @param cMemoryOwn Whether this object owns (and so deletes) the native object.
	 */
	protected RENVAVO_indexer(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(RENVAVO_indexer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * This method is synchronized and idempotent. The address is zeroed whether or not the object
	 * was owned.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				renvavo_apisJNI.delete_RENVAVO_indexer(this.swigCPtr);
			}

			this.swigCPtr = 0;
		}

	}

	/** Constructor. Encapsulation of call to RENVAVO to create the indexer. Remember to call one of the init()
	 * methods before indexing!
	 * @see #init(String)
	 * @see #init(int, SWIGTYPE_p_p_char)
	 * @see #init(SWIGTYPE_p_ANT_indexer_param_block)
	 */
	public RENVAVO_indexer() {
		// The new native object is owned by this wrapper and freed by delete() or finalization.
		this(renvavo_apisJNI.new_RENVAVO_indexer(), true);
	}

	/** Initialise this class to create an inverted index.
	 * @param options This is passed on to ANT as the command line arguments to renvavo_index. The exception being that
	 * the first word of the line should be the index name and NOT renvavo_index as you might expect.
	 */
	public void init(String options) {
		renvavo_apisJNI.RENVAVO_indexer_init__SWIG_0(this.swigCPtr, this, options);
	}

	/** Initialise this class to create an inverted index.
	 * @param argc The number of argument values.
	 * @param argv The argument values.
	 */
	public void init(int argc, SWIGTYPE_p_p_char argv) {
		// The argv handle is passed as a raw address, and a null handle becomes 0.
		renvavo_apisJNI.RENVAVO_indexer_init__SWIG_1(this.swigCPtr, this, argc, SWIGTYPE_p_p_char.getCPtr(argv));
	}

	/** Initialise this class to create an inverted index.
	 * @param param_block The data structure containing the command line parameters and the heap space.
	 */
	public void init(SWIGTYPE_p_ANT_indexer_param_block param_block) {
		renvavo_apisJNI.RENVAVO_indexer_init__SWIG_2(this.swigCPtr, this, SWIGTYPE_p_ANT_indexer_param_block.getCPtr(param_block));
	}

	/** Finish indexing.
	 */
	public int finish() {
		return renvavo_apisJNI.RENVAVO_indexer_finish(this.swigCPtr, this);
	}

	/** Parse, then add to the index
	 * @param current_file The list of files that make up this document.
	 * @param doc The Docid of the document
	 */
	public void index_document(SWIGTYPE_p_ANT_directory_iterator_object current_file, SWIGTYPE_p_long_long doc) {
		// Both handles are passed as raw addresses, and null handles become 0.
		renvavo_apisJNI.RENVAVO_indexer_index_document__SWIG_0(this.swigCPtr, this, SWIGTYPE_p_ANT_directory_iterator_object.getCPtr(current_file), SWIGTYPE_p_long_long.getCPtr(doc));
	}

	/** Parse, then add to the index
	 * @param file_name the name of source document file
	 * @param file the content of source document file
	 */
	public void index_document(String file_name, String file) {
		renvavo_apisJNI.RENVAVO_indexer_index_document__SWIG_1(this.swigCPtr, this, file_name, file);
	}

	/** Get the index (usually for output_all_files)
	 * @return A pointer to the index this parser is writing to.
	 */
	public SWIGTYPE_p_ANT_memory_index get_index() {
		long cPtr = renvavo_apisJNI.RENVAVO_indexer_get_index(this.swigCPtr, this);
		// Ownership is false, so dropping the returned handle never frees the index. A native 0
		// becomes null.
		return cPtr == 0 ? null : new SWIGTYPE_p_ANT_memory_index(cPtr, false);
	}

	/** Get the compression text factory (usually for output_all_files)
	 * @return A pointer to the compression_text_factory this parser is writing to.
	 */
	public SWIGTYPE_p_ANT_compression_text_factory get_compression_text_factory() {
		long cPtr = renvavo_apisJNI.RENVAVO_indexer_get_compression_text_factory(this.swigCPtr, this);
		// This handle does not own the factory. A native 0 becomes null.
		return cPtr == 0 ? null : new SWIGTYPE_p_ANT_compression_text_factory(cPtr, false);
	}

	public SWIGTYPE_p_ANT_index_document get_document_indexer() {
		long cPtr = renvavo_apisJNI.RENVAVO_indexer_get_document_indexer(this.swigCPtr, this);
		// This handle does not own the document indexer. A native 0 becomes null.
		return cPtr == 0 ? null : new SWIGTYPE_p_ANT_index_document(cPtr, false);
	}
}
