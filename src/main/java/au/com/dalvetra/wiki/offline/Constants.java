package au.com.dalvetra.wiki.offline;

/**
 * Also inherits the shared constants; a field declared here with the same name hides the inherited
 * one.
 */
public interface Constants extends au.com.dalvetra.wt.Constants {
	/**
	 * Name of the database file.
	 */
	public static final String DATABASE_FILE_NAME = "wikipedia.db";
	
	/**
	 * Name of the document list file used by Renvavo.
	 */
	public static final String DOCLIST_FILE_NAME = "doc.lst";	
	
	/**
	 * Name of the index file used by Renvavo.
	 */
	public static final String INDEX_FILE_NAME = "index.db";
	
	/**
	 * version 1 schema
	 */
	public static final int database_version_1 = 1;

	/**
	 * version 2 schema
	 */
	public static final int database_version_2 = 2;
}
