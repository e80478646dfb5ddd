/*
 * Shows a modal PIN prompt and checks each edit against the "pin" value in the default shared
 * preferences. On an exact match it closes itself and passes its own tag to the listener, so the
 * caller can tell which request the PIN unlocked. The listener is found when the fragment
 * attaches. A released back key closes the dialog without notifying anyone.
 */
package cz.calnora.eudccreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import cz.calnora.eu_dccreader.R;

public class PinDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, TextWatcher 
{
	
	public interface PinListener
	{
		public void onPinEntered(String pin);
	}
	
    public PinListener listener;
	

    @Override
    public void onAttach(Context context) 
    {
        super.onAttach(context);
        try 
        {
        	AppCompatActivity app = (AppCompatActivity) context;
        	// The listener is the first fragment of the hosting activity's fragment manager.
        	listener = (PinListener) app.getSupportFragmentManager().getFragments().get(0);
        }
        catch (Exception e) { 
            // If that lookup or cast fails, the activity itself must implement PinListener, or
            // this cast throws.
            listener = (PinListener) context;
        }
    }

    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void afterTextChanged(Editable s) 
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no PIN stored, the value compared against is "".
		String pin = prefs.getString("pin", "");
		
		if (s.toString().equals(pin))
		{
			dismiss();
			// Dismisses first and then notifies, and the tag given to the listener is the one used
			// when the dialog was shown.
			listener.onPinEntered(getTag());
		}
    }
	    

    
    @Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// The dialog cannot be cancelled, so this is the only way back closes it. The listener is
		// not called here.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
		{
			dismiss();
		}

		// Returning false lets the dialog go on handling the key as well.
		return false;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_enter_pin, null);
		
		EditText edit = (EditText) view.findViewById(R.id.editText);
		edit.addTextChangedListener(this);

		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.PIN).setCancelable(false).setOnKeyListener(this).create();
		dlg.setCanceledOnTouchOutside(false);
		// Opens the soft keyboard as soon as the dialog appears.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dlg;
	}
}
