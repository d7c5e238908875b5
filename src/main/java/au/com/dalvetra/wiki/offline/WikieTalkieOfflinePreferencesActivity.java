/*
 * Preference screen for the offline app, inheriting everything unchanged.
 */
package au.com.dalvetra.wiki.offline;

import au.com.dalvetra.wt.WikieTalkiePreferenceActivity;

public class WikieTalkieOfflinePreferencesActivity extends WikieTalkiePreferenceActivity {

}
