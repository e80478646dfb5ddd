package cz.calnora.eudccreader;

import android.os.Bundle;

import androidx.fragment.app.c0_2;
import androidx.fragment.app.k0_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.ActionBar;
import app.AppContext;

import cz.calnora.eu_dccreader.R;

public class ActivitySettings extends AppContext
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// On recreation the fragment manager restores the fragment itself, so one is added only on
		// a first start.
		if (savedInstanceState == null)
		{
			c0_2 fm = getSupportFragmentManager();
			k0_2 ft = new androidx.fragment.app.a_2(fm);
			SettingsFragment fragment = new SettingsFragment();
			ft.e(R.id.settings, fragment);       
			ft.c();
		}
		
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeAsUpEnabled(true);
		}
		
	}

	
	
	
	
	public static class SettingsFragment extends androidx.preference.b_2 
	{
	    // Inflates the preferences and installs the (root) screen on the preference manager.
	    @Override
	    public void n0(Bundle savedInstanceState, String rootKey) 
	    {
	    	// V has to be set before this runs, which happens in the base onCreate.
	    	androidx.preference.e_2 preferenceManager = V;
	    	if (preferenceManager == null) {
	    		throw new RuntimeException("This should be called after super.onCreate.");
	    	}
	    	PreferenceScreen screen = preferenceManager.c(l(), R.xml.preferences, null);
	    	Preference preference = screen;
	    	// A rootKey may only name a nested PreferenceScreen; any other kind of preference is
	    	// rejected.
	    	if (rootKey != null) {
	    		Preference found = screen.R(rootKey);
	    		preference = found;
	    		if (!(found instanceof PreferenceScreen)) {
	    			throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
	    		}
	    	}
	    	PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
	    	androidx.preference.e_2 preferenceManager2 = V;
	    	boolean changed = false;
	    	PreferenceGroup preferenceGroup = preferenceManager2.h;
	    	// The screen is only replaced when it differs; the previous group gets E() before the
	    	// swap.
	    	if (preferenceScreen != preferenceGroup) {
	    		if (preferenceGroup != null) {
	    			preferenceGroup.E();
	    		}
	    		preferenceManager2.h = preferenceScreen;
	    		changed = true;
	    	}
	    	if (changed && preferenceScreen != null) {
	    		X = true;
	    		// Message 1 is posted only when Y is set and none is already pending, so repeated
	    		// installs queue one message.
	    		if (Y && !a0.hasMessages(1)) {
	    			a0.obtainMessage(1).sendToTarget();
	    		}
	    	}
	    }
		
	}
	
	

    
    @Override
    public boolean onSupportNavigateUp() 
    {
        // The Up arrow goes through onBackPressed, so both exits get the same fade transition.
        onBackPressed();
        return true;
    }

   	
	@Override
	public void onBackPressed()
	{
	    g.b();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

}
