/*
 * Lets the user set the values of four chip colours. The fields are filled from the saved user
 * preferences. Save checks that no field is empty, that each value is at least the selected
 * currency's minimum stake, and that no two values are equal; only then does it write all four
 * back and close the screen. A failed check shows a toast and keeps the screen open, while Cancel
 * closes without writing. The currency is read once in onCreate, with the default as fallback, so
 * the minimum used by Save stays fixed while the screen is open.
 */
package com.valtero.texasholdem.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;

public class SetupChipsActivity extends ValteroActivities.ValteroBasicActivity {
    private EditText mEditTextChipRed;
    private EditText mEditTextChipYellow;
    private EditText mEditTextChipGreen;
    private EditText mEditTextChipBlue;
    /**
     * Used only as the upper end of the range printed in the out-of-range toast.
     */
    private String MAX_STAKE = "9999";
    /**
     * Supplies the minimum stake that Save checks every chip against; it is never null once
     * onCreate has run.
     */
    private Currency selectedCurrency;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setup_chips);

        mEditTextChipRed = (EditText) findViewById(R.id.editTextChipRed);
        mEditTextChipYellow = (EditText) findViewById(R.id.editTextChipYellow);
        mEditTextChipGreen = (EditText) findViewById(R.id.editTextChipGreen);
        mEditTextChipBlue = (EditText) findViewById(R.id.editTextChipBlue);

        // The fields start with the saved values, so pressing Save without edits writes the same
        // values back.
        mEditTextChipRed.setText(mState.getUserPrefs().getChipRed());
        mEditTextChipYellow.setText(mState.getUserPrefs().getChipYellow());
        mEditTextChipGreen.setText(mState.getUserPrefs().getChipGreen());
        mEditTextChipBlue.setText(mState.getUserPrefs().getChipBlue());

        findViewById(R.id.settings_screen_cancel_button).setOnClickListener(cancelClicked);
        findViewById(R.id.settings_screen_save_button).setOnClickListener(saveClicked);
        
        // The currency is resolved only here, so a currency chosen elsewhere after this screen
        // opens is not seen until onCreate runs again.
        if (mState.getSelectedCurrency()==null) {
        	selectedCurrency = Currency.getDefault();
        } else {
        	selectedCurrency = mState.getSelectedCurrency();
        }
    }

    /**
     * Closes without touching the preferences, so any edits in the four fields are dropped.
     */
    View.OnClickListener cancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View viewParam) {
            // go back to where ever we came from.
            finish();
        }
    };

    View.OnClickListener saveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View viewParam) {
        	String red = mEditTextChipRed.getText().toString();
        	String yellow = mEditTextChipYellow.getText().toString();
        	String green = mEditTextChipGreen.getText().toString();
        	String blue = mEditTextChipBlue.getText().toString();
        	
        	// Emptiness is tested first because new BigDecimal("") throws, so only non-empty text
        	// reaches the minimum-stake comparison below.
        	if (mEditTextChipRed.getText().toString().length() == 0 || mEditTextChipYellow.getText().toString().length() == 0
        			|| mEditTextChipGreen.getText().toString().length() == 0 || mEditTextChipBlue.getText().toString().length() == 0) {
        		Toast.makeText(SetupChipsActivity.this, SetupChipsActivity.this.getString(R.string.setup_chips_error), Toast.LENGTH_SHORT).show();
        	} else if (
        			selectedCurrency.getMinStake().compareTo(new BigDecimal(red)) <= 0 &&
        			selectedCurrency.getMinStake().compareTo(new BigDecimal(yellow)) <= 0 &&
        			selectedCurrency.getMinStake().compareTo(new BigDecimal(green)) <= 0 &&
        			selectedCurrency.getMinStake().compareTo(new BigDecimal(blue)) <= 0
                	)
        	{
        		// every chip needs its own value
        		if (red.equals(yellow) || red.equals(green) || red.equals(blue) || 
        				yellow.equals(green) || yellow.equals(blue) ||
        				green.equals(blue))
        		{
        			// Values are compared as text, so "1" and "1.0" count as different chips even
        			// though they are equal amounts.
        			Toast.makeText(SetupChipsActivity.this, SetupChipsActivity.this.getString(R.string.setup_chips_error4), Toast.LENGTH_SHORT).show();
        		} else {
        			// All four are written only after every check has passed, so a rejected save
        			// leaves the stored values as they were.
        			mState.getUserPrefs().setChipRed(mEditTextChipRed.getText().toString());
        			mState.getUserPrefs().setChipYellow(mEditTextChipYellow.getText().toString());
        			mState.getUserPrefs().setChipGreen(mEditTextChipGreen.getText().toString());
        			mState.getUserPrefs().setChipBlue(mEditTextChipBlue.getText().toString());
        			
        			// Analytics events are sent only outside DEV_MODE.
        			if (!AppState.DEV_MODE) {
        				if (!mState.getUserPrefs().getChipRed().equals(mEditTextChipRed.getText().toString())) {
        					FlurryAgent.onEvent("Red chip set to " + mEditTextChipRed.getText().toString());
        				}
        				if (!mState.getUserPrefs().getChipYellow().equals(mEditTextChipYellow.getText().toString())) {
        					FlurryAgent.onEvent("Yellow chip set to " + mEditTextChipYellow.getText().toString());
        				}
        				if (!mState.getUserPrefs().getChipGreen().equals(mEditTextChipGreen.getText().toString())) {
        					FlurryAgent.onEvent("Green chip set to " + mEditTextChipGreen.getText().toString());
        				}
        				if (!mState.getUserPrefs().getChipBlue().equals(mEditTextChipBlue.getText().toString())) {
        					FlurryAgent.onEvent("Blue chip set to " + mEditTextChipBlue.getText().toString());
        				}
        			}

        			// This is the 'save' functionality
        			finish();
        		}
        	}
        	else
        	{
        		// Reached when any chip is below the minimum. With a minimum of 0.10 and red at
        		// 0.05, compareTo returns 1, the condition fails, and the toast shows the range
        		// from 0.10 to 9999.
        		Toast.makeText(SetupChipsActivity.this, SetupChipsActivity.this.getString(R.string.setup_chips_error3)+" "+selectedCurrency.getMinStake()+" - "+MAX_STAKE, Toast.LENGTH_SHORT).show();
        	}

        }
    };

}
