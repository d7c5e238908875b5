/*
 * Abstract, socket-backed search client. Subclasses manage the connection through
 * initializeSocket, close and destroy, and answer title, full-text and document lookups. Lookups
 * can leave state in the client: after a loose getDocument miss the full-text hits stay behind, so
 * getTopItemFromResultList depends on an earlier lookup.
 */
package au.com.dalvetra.wt;

import au.com.dalvetra.wiki.wiki.WikiSearch;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of a search service reached through a socket.
 */
public abstract class RemoteClient {

    /**
     * Connects when not connected; true when connected.
     */
    public abstract boolean initializeSocket();

    public abstract boolean canConnect();

    public abstract void sendCommand(String command);

    public abstract void close();

    public abstract void destroy();

    /**
     * Titles that begin with the query, or the whole title when precise.
     */
    public abstract List<WikiSearch> listTitle(String query, boolean isPrecise);

    /**
     * Ranked full-text hits; ConnectException when the service is not reachable.
     */
    public abstract List<WikiSearch> search(String query) throws ConnectException;

    /**
     * Documents whose title is the given title (exact) or holds it (loose); null when no title
     * matches. A loose miss keeps the full-text hits for getTopItemFromResultList.
     */
    public abstract ArrayList<WikiSearch> getDocument(String title, boolean exact);

    public abstract void clearResults();

    public abstract WikiSearch getTopItemFromResultList();

    public abstract int getErrorCode();
}
