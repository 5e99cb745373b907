/*
 * A settings screen whose entries come entirely from R.xml.preferences; LockApp reads them when it
 * resumes.
 */
package com.syravio.lockscreen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
