/*
 * Stand-in of the native search engine library "search4m_android_jni", which cannot be had,
 * written for runs and tests under Robolectric. It implements in Java the native methods of
 * renvavo_apisJNI that the project calls: the indexer that builds an index, the search server
 * (run_renvavo, exit_renvavo) and the socket client (RENVAVO_API_remote). Hits are ranked by BM25.
 *
 * Index file (UTF-8 text): a line "RVIDX 1 <numDocs>", then one line per document (by ordinal)
 * with its length in tokens, then one line per term: "<term>\t<ordinal>:<tf> <ordinal>:<tf> ...".
 * Wire protocol: the client sends one line, "S\t<top>\t<length>\t<query>" (search) or
 * "C\t<command>"; the server answers with one line.
 */
package org.renvavo.swig;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(renvavo_apisJNI.class)
public class ShadowRenvavoApisJNI {
    private static final double K1 = 1.2, B = 0.75;
    private static final String MAGIC = "RVIDX 1 ";

    // handles of indexers and clients; server is the one running server, or null
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);
    private static final Map<Long, Indexer> INDEXERS = new ConcurrentHashMap<>();
    private static final Map<Long, Client> CLIENTS = new ConcurrentHashMap<>();
    private static Server server; // guarded by the class lock

    static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        (text == null ? "" : text).toLowerCase(Locale.ROOT).codePoints()
                .forEach(cp -> b.appendCodePoint(Character.isLetterOrDigit(cp) ? cp : ' '));
        for (String token : b.toString().split(" ")) {
            if (!token.isEmpty()) tokens.add(token);
        }
        return tokens;
    }

    static String htmlToText(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String oneLine(String s) {
        return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ');
    }

    static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    }

    static Writer writer(Socket s) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
    }

    private static final class Indexer {
        String indexPath, doclistPath;
        final List<String> names = new ArrayList<>();
        final List<Integer> lengths = new ArrayList<>();
        final Map<String, StringBuilder> postings = new TreeMap<>();
    }

    @Implementation
    protected static long new_RENVAVO_indexer() {
        long handle = NEXT_HANDLE.getAndIncrement();
        INDEXERS.put(handle, new Indexer());
        return handle;
    }

    @Implementation
    protected static void delete_RENVAVO_indexer(long jarg1) {
        INDEXERS.remove(jarg1);
    }

    @Implementation
    protected static void RENVAVO_indexer_init__SWIG_0(long jarg1, RENVAVO_indexer jarg1_, String jarg2) {
        Indexer indexer = INDEXERS.get(jarg1);
        if (indexer == null || jarg2 == null) return;
        String[] words = jarg2.trim().split("\\s+");
        for (int i = 1; i + 1 < words.length; i++) { // words[0] is the index name
            if (words[i].equals("-findex")) indexer.indexPath = words[++i];
            else if (words[i].equals("-fdoclist")) indexer.doclistPath = words[++i];
        }
    }

    @Implementation
    protected static void RENVAVO_indexer_index_document__SWIG_1(long jarg1, RENVAVO_indexer jarg1_, String jarg2, String jarg3) {
        Indexer indexer = INDEXERS.get(jarg1);
        if (indexer == null) return;
        synchronized (indexer) {
            int ordinal = indexer.names.size();
            List<String> tokens = tokenize(htmlToText(jarg3 == null ? "" : jarg3));
            Map<String, Integer> tf = new LinkedHashMap<>();
            tokens.forEach(token -> tf.merge(token, 1, Integer::sum));
            for (Map.Entry<String, Integer> e : tf.entrySet()) {
                StringBuilder list = indexer.postings.computeIfAbsent(e.getKey(), k -> new StringBuilder());
                list.append(list.length() == 0 ? "" : " ").append(ordinal).append(':').append(e.getValue());
            }
            indexer.names.add(oneLine(jarg2));
            indexer.lengths.add(tokens.size());
        }
    }

    @Implementation
    protected static int RENVAVO_indexer_finish(long jarg1, RENVAVO_indexer jarg1_) {
        Indexer indexer = INDEXERS.get(jarg1);
        if (indexer == null || indexer.indexPath == null || indexer.doclistPath == null) return 1;
        synchronized (indexer) {
            StringBuilder doclist = new StringBuilder();
            indexer.names.forEach(name -> doclist.append(name).append('\n'));
            StringBuilder index = new StringBuilder(MAGIC).append(indexer.names.size()).append('\n');
            indexer.lengths.forEach(length -> index.append(length).append('\n'));
            for (Map.Entry<String, StringBuilder> e : indexer.postings.entrySet()) {
                index.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
            }
            try {
                write(Paths.get(indexer.doclistPath), doclist.toString());
                write(Paths.get(indexer.indexPath), index.toString());
            } catch (IOException | RuntimeException e) {
                return 1;
            }
        }
        return 0;
    }

    private static void write(Path path, String text) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static final class Server {
        final ServerSocket socket;
        final List<String> names;
        final int[] lengths;
        final Map<String, int[]> postings;
        final double avgLength;
        final Set<Socket> connections = ConcurrentHashMap.newKeySet();
        volatile boolean stopped;

        Server(ServerSocket socket, List<String> names, String index) {
            this.socket = socket;
            this.names = names;
            String[] lines = index.split("\n");
            if (!lines[0].startsWith(MAGIC)) throw new IllegalArgumentException("not an index");
            int n = Integer.parseInt(lines[0].substring(MAGIC.length()).trim());
            lengths = new int[n];
            long total = 0;
            for (int i = 0; i < n; i++) {
                lengths[i] = Integer.parseInt(lines[1 + i].trim());
                total += lengths[i];
            }
            avgLength = n == 0 ? 1 : Math.max(1e-9, (double) total / n);
            postings = new HashMap<>();
            for (int i = 1 + n; i < lines.length; i++) {
                int tab = lines[i].indexOf('\t');
                if (tab <= 0) continue;
                String[] pairs = lines[i].substring(tab + 1).trim().split(" ");
                int[] list = new int[pairs.length * 2];
                for (int j = 0; j < pairs.length; j++) {
                    int colon = pairs[j].indexOf(':');
                    list[2 * j] = Integer.parseInt(pairs[j].substring(0, colon));
                    list[2 * j + 1] = Integer.parseInt(pairs[j].substring(colon + 1));
                }
                postings.put(lines[i].substring(0, tab), list);
            }
        }

        void stop() {
            stopped = true;
            closeQuietly(socket);
            connections.forEach(ShadowRenvavoApisJNI::closeQuietly);
        }

        String search(String query, long top, long pageLength) {
            int n = lengths.length;
            double[] scores = new double[n];
            boolean[] isHit = new boolean[n];
            List<Integer> hits = new ArrayList<>();
            for (String term : new LinkedHashSet<>(tokenize(query))) {
                int[] list = postings.get(term);
                if (list == null) continue;
                int df = list.length / 2;
                double idf = Math.log(1 + (n - df + 0.5) / (df + 0.5));
                for (int j = 0; j < list.length; j += 2) {
                    int doc = list[j];
                    double tf = list[j + 1];
                    scores[doc] += idf * tf * (K1 + 1) / (tf + K1 * (1 - B + B * lengths[doc] / avgLength));
                    if (!isHit[doc]) hits.add(doc);
                    isHit[doc] = true;
                }
            }
            hits.sort((a, b) -> scores[a] != scores[b] ? Double.compare(scores[b], scores[a]) : Integer.compare(a, b));
            StringBuilder xml = new StringBuilder("<ANTresult><query>").append(escapeXml(query))
                    .append("</query><numhits>").append(hits.size()).append("</numhits><hits>");
            long from = Math.max(0, top - 1);
            long to = Math.min(hits.size(), from + Math.max(0, pageLength));
            for (long i = from; i < to; i++) {
                int doc = hits.get((int) i);
                String name = doc < names.size() ? names.get(doc) : "";
                xml.append("<hit><rank>").append(i + 1).append("</rank><id>").append(doc)
                        .append("</id><name>").append(escapeXml(name)).append("</name><rsv>")
                        .append(String.format(Locale.ROOT, "%.4f", scores[doc])).append("</rsv></hit>");
            }
            return xml.append("</hits></ANTresult>").toString();
        }
    }

    @Implementation
    protected static int run_renvavo__SWIG_0(String jarg1) {
        int port = -1, offset = 0;
        String indexPath = null, doclistPath = null;
        String[] parts = jarg1 == null ? new String[0] : jarg1.split("\\+");
        try {
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("-q:")) {
                    port = Integer.parseInt(parts[i].substring(3));
                } else if (parts[i].equals("-findex") || parts[i].startsWith("-findex:")) {
                    offset = parts[i].length() > 8 ? Integer.parseInt(parts[i].substring(8)) : 0;
                    indexPath = i + 1 < parts.length ? parts[++i] : null;
                } else if (parts[i].equals("-fdoclist")) {
                    doclistPath = i + 1 < parts.length ? parts[++i] : null;
                }
            }
            if (port < 0 || port > 65535 || offset < 0 || indexPath == null || doclistPath == null) return 1;
        } catch (NumberFormatException e) {
            return 1;
        }
        Server s;
        synchronized (ShadowRenvavoApisJNI.class) {
            if (server != null) return 1; // one server at a time: exit_renvavo() first
            ServerSocket socket = null;
            try {
                List<String> names = new ArrayList<>();
                for (String line : Files.readAllLines(Paths.get(doclistPath), StandardCharsets.UTF_8)) {
                    names.add(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                }
                byte[] bytes = Files.readAllBytes(Paths.get(indexPath));
                if (offset > bytes.length) return 1;
                String index = new String(bytes, offset, bytes.length - offset, StandardCharsets.UTF_8);
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                s = new Server(socket, names, index);
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                return 1;
            }
            server = s;
        }
        boolean failed = false;
        try {
            while (!s.stopped) {
                Socket c = s.socket.accept();
                s.connections.add(c);
                Thread t = new Thread(() -> serve(s, c), "renvavo-connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            failed = !s.stopped;
        } finally {
            s.stop();
            synchronized (ShadowRenvavoApisJNI.class) {
                if (server == s) server = null;
            }
        }
        return failed ? 1 : 0;
    }

    private static void serve(Server s, Socket c) {
        try {
            if (s.stopped) return;
            BufferedReader in = reader(c);
            Writer out = writer(c);
            String line;
            while ((line = in.readLine()) != null) {
                String answer = "";
                boolean quit = false;
                if (line.startsWith("S\t")) {
                    String[] f = line.split("\t", 4);
                    answer = s.search(f.length > 3 ? f[3] : "", Long.parseLong(f[1]), Long.parseLong(f[2]));
                } else if (line.startsWith("C\t")) {
                    quit = line.substring(2).trim().equals(".quit");
                }
                out.write(answer + "\n");
                out.flush();
                if (quit) {
                    s.stop();
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends
        } finally {
            s.connections.remove(c);
            closeQuietly(c);
        }
    }

    @Implementation
    protected static void exit_renvavo() {
        synchronized (ShadowRenvavoApisJNI.class) {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }

    private static final class Client {
        Socket socket; // null when not connected
        BufferedReader in;
        Writer out;

        synchronized void close() {
            closeQuietly(socket);
            socket = null;
        }
    }

    @Implementation
    protected static long new_RENVAVO_API_remote() {
        long handle = NEXT_HANDLE.getAndIncrement();
        CLIENTS.put(handle, new Client());
        return handle;
    }

    @Implementation
    protected static void delete_RENVAVO_API_remote(long jarg1) {
        Client client = CLIENTS.remove(jarg1);
        if (client != null) client.close();
    }

    @Implementation
    protected static int RENVAVO_API_remote_open(long jarg1, RENVAVO_API_remote jarg1_, String jarg2) {
        Client client = CLIENTS.get(jarg1);
        if (client == null || jarg2 == null || jarg2.lastIndexOf(':') <= 0) return 0;
        synchronized (client) {
            client.close();
            Socket socket = new Socket();
            try {
                int colon = jarg2.lastIndexOf(':');
                int port = Integer.parseInt(jarg2.substring(colon + 1).trim());
                socket.connect(new InetSocketAddress(jarg2.substring(0, colon).trim(), port), 1000);
                socket.setSoTimeout(30000);
                client.in = reader(socket);
                client.out = writer(socket);
                client.socket = socket;
                return 1;
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                client.close();
                return 0;
            }
        }
    }

    @Implementation
    protected static int RENVAVO_API_remote_close(long jarg1, RENVAVO_API_remote jarg1_) {
        Client client = CLIENTS.get(jarg1);
        if (client != null) client.close();
        return 0;
    }

    private static String request(long handle, String line) {
        Client client = CLIENTS.get(handle);
        if (client == null) return null;
        synchronized (client) {
            if (client.socket == null) return null;
            try {
                client.out.write(line + "\n");
                client.out.flush();
                String answer = client.in.readLine();
                if (answer == null) client.close();
                return answer;
            } catch (IOException | RuntimeException e) {
                client.close();
                return null;
            }
        }
    }

    @Implementation
    protected static String RENVAVO_API_remote_search__SWIG_0(long jarg1, RENVAVO_API_remote jarg1_, String jarg2, long jarg3, long jarg4, String jarg5) {
        return RENVAVO_API_remote_search__SWIG_1(jarg1, jarg1_, jarg2, jarg3, jarg4);
    }

    @Implementation
    protected static String RENVAVO_API_remote_search__SWIG_1(long jarg1, RENVAVO_API_remote jarg1_, String jarg2, long jarg3, long jarg4) {
        return request(jarg1, "S\t" + jarg3 + "\t" + jarg4 + "\t" + oneLine(jarg2));
    }

    @Implementation
    protected static String RENVAVO_API_remote_send_command(long jarg1, RENVAVO_API_remote jarg1_, String jarg2) {
        return request(jarg1, "C\t" + oneLine(jarg2));
    }
}
