/*
 * Settings screen that builds its preference list from the preferences XML resource. By default
 * the values are stored in the default shared preferences, which WikieTalkieSettings reads.
 */
package au.com.dalvetra.wt;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen over res/xml/preferences.xml.
 */
public class WikieTalkiePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
