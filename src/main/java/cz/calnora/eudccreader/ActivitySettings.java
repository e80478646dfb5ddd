/*
 * Hosts the preference screen with an up arrow and fade transitions. onCreate places a
 * SettingsFragment in the settings container, and that fragment inflates the preferences resource
 * and shows either its root screen or a nested screen. Pressing the up arrow and pressing back
 * both end in onBackPressed, so both close the activity the same way.
 */
package cz.calnora.eudccreader;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import cz.calnora.eu_dccreader.R;

public class ActivitySettings extends AppCompatActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the one it already holds and adding another would stack a duplicate.
		if (savedInstanceState == null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			SettingsFragment fragment = new SettingsFragment();
			ft.replace(R.id.settings, fragment);       
			ft.commit();
		}
		
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Shows the up arrow, which is handled by onSupportNavigateUp.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
	}

	
	
	
	
	public static class SettingsFragment extends PreferenceFragmentCompat 
	{
	    // Inflates the preferences and installs the (root) screen on the preference manager.
	    @Override
	    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) 
	    {
	    	// The preference manager has to be set before this runs, which happens in the base onCreate.
	    	PreferenceManager preferenceManager = getPreferenceManager();
	    	if (preferenceManager == null) {
	    		throw new RuntimeException("This should be called after super.onCreate.");
	    	}
	    	PreferenceScreen screen = preferenceManager.inflateFromResource(getContext(), R.xml.preferences, null);
	    	Preference preference = screen;
	    	// A non-null rootKey picks a nested screen from the inflated tree, and the key must
	    	// name a PreferenceScreen or the method throws IllegalArgumentException.
	    	if (rootKey != null) {
	    		Preference found = screen.findPreference(rootKey);
	    		preference = found;
	    		if (!(found instanceof PreferenceScreen)) {
	    			throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
	    		}
	    	}
	    	PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
	    	setPreferenceScreen(preferenceScreen);
	    }
		
	}
	
	

    
    @Override
    public boolean onSupportNavigateUp() 
    {
        // Sends the up arrow through onBackPressed so it gets the same fade animation.
        onBackPressed();
        return true;
    }

   	
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
		// Replaces the default exit animation with a fade and has to run right after the activity
		// finishes.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

}
