/*
 * Builds one of two pages of the main screen, chosen by the fragment's "page" argument. The search
 * page's list first fills with random pages from the data source and is later replaced by search
 * hits. The article page renders a WikiPage in a WebView. Network and database work runs in
 * AsyncTasks, and results reach the list adapter only in onPostExecute on the UI thread. Tapping
 * any row hands its string form to the Controller as a new Request. The page to show is kept in
 * shownPage, so showPage may run before the view exists and the page is rendered once onCreateView
 * runs.
 */
package au.com.dalvetra.wt.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.DataSource;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the main screen: 0 the search page (query field and results, random pages before any
 * search), 1 the article page.
 */
public class WikieTalkieFragment extends Fragment {

    public static final int PAGE_SEARCH = 0;
    public static final int PAGE_ARTICLE = 1;

    private Controller controller;
    private WebView articleView;
    private EditText queryView;
    private ArrayAdapter<Object> resultsAdapter;
    private WikiPage shownPage;

    /**
     * Use this factory instead of the constructor. The index goes into the arguments, which
     * survive recreation, while the controller is only held in a field.
     */
    public static WikieTalkieFragment create(Controller controller, int index) {
        WikieTalkieFragment fragment = new WikieTalkieFragment();
        fragment.controller = controller;
        Bundle args = new Bundle();
        args.putInt("page", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create() is skipped in that case, so the application, which must implement Controller,
        // fills the field.
        if (controller == null) // restored by the fragment manager
            controller = (Controller) getActivity().getApplication();
        if (getArguments().getInt("page") == PAGE_ARTICLE) {
            View view = inflater.inflate(R.layout.page_article, container, false);
            articleView = (WebView) view.findViewById(R.id.article_view);
            articleView.getSettings().setAllowFileAccess(true); // cached math images
            // Renders a page that showPage received before this view was created.
            if (shownPage != null)
                showPage(shownPage);
            return view;
        }
        View view = inflater.inflate(R.layout.page_search, container, false);
        queryView = (EditText) view.findViewById(R.id.query);
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Rows use the two-line platform layout: text1 shows the item's string form and text2
        // shows the snippet HTML of a WikiSearch.
        resultsAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Object item = getItem(position);
                // Random-page rows are not WikiSearch and get an empty second line. Setting it
                // explicitly clears a snippet left in a recycled row.
                String snippet = item instanceof WikiSearch ? ((WikiSearch) item).getSnippetHtml() : null;
                ((TextView) row.findViewById(android.R.id.text2)).setText(snippet == null ? "" : Html.fromHtml(snippet));
                return row;
            }
        };
        ListView results = (ListView) view.findViewById(R.id.results);
        results.setAdapter(resultsAdapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's string form becomes the query of a new Request in the current target
                // domain.
                controller.search(new Request(resultsAdapter.getItem(position).toString(), controller.getSettings().getTargetDomain()));
            }
        });
        // Fills the list before any search; a later search replaces these rows.
        listRandomPages();
        return view;
    }

    private void listRandomPages() {
        final DataSource dataSource = controller.getDataSource();
        // Without a data source the list stays empty.
        if (dataSource == null)
            return;
        new AsyncTask<Void, Void, List<WikiPage>>() {
            @Override
            protected List<WikiPage> doInBackground(Void... params) {
                return dataSource.getRandomPageList(controller.getSettings().getTargetDomain());
            }

            @Override
            protected void onPostExecute(List<WikiPage> pages) {
                showResults(new ArrayList<Object>(pages));
            }
        }.execute();
    }

    /**
     * Searches the query in the target language and lists the hits with their snippets.
     */
    public void search() {
        // A blank or whitespace-only query leaves the current list untouched.
        final String query = queryView.getText().toString().trim();
        if (query.length() == 0)
            return;
        new AsyncTask<Void, Void, List<WikiSearch>>() {
            @Override
            protected List<WikiSearch> doInBackground(Void... params) {
                List<WikiSearch> hits = controller.openSearch(query, controller.getSettings().getTargetDomain(), false);
                if (hits != null) {
                    for (WikiSearch ws : hits) {
                        // Hits that came back without a snippet get one here, still on the
                        // background thread, so each row can show it.
                        if (ws.getSnippetHtml() == null)
                            controller.getSearchResultSnippet(ws, query);
                    }
                }
                return hits;
            }

            @Override
            protected void onPostExecute(List<WikiSearch> hits) {
                // A null hit list clears the results rather than keeping the previous rows.
                showResults(hits == null ? new ArrayList<Object>() : new ArrayList<Object>(hits));
            }
        }.execute();
    }

    private void showResults(List<Object> items) {
        // ArrayAdapter notifies the ListView on clear and addAll by default, so the list redraws
        // with exactly these items.
        resultsAdapter.clear();
        resultsAdapter.addAll(items);
    }

    public void showPage(WikiPage page) {
        shownPage = page;
        if (articleView != null)
            articleView.loadDataWithBaseURL("file:///", html(page), "text/html", "utf-8", null);
    }

    /**
     * The article, or a note of the response code and the search results that stand in for it.
     */
    private String html(WikiPage page) {
        // Any parsed section means real article content, which is returned unchanged.
        if (page.countParsedSections() > 0)
            return page.getHtml();
        // For example, response code 404 with search results Pear and Apple appends <p>(the
        // formatted not-found note)</p><ul><li>Pear</li><li>Apple</li></ul> after the page's own
        // HTML. Titles are escaped, so markup in them shows as text.
        StringBuilder sb = new StringBuilder(page.getHtml())
                .append("<p>").append(getString(R.string.article_not_found, page.getRequest().getResponseCode())).append("</p><ul>");
        // Null search results still give an empty list element.
        if (page.getSearchResults() != null) {
            for (WikiSearch ws : page.getSearchResults())
                sb.append("<li>").append(Html.escapeHtml(ws.getTitle())).append("</li>");
        }
        return sb.append("</ul>").toString();
    }

    public WikiPage getShownPage() {
        return shownPage;
    }
}
