package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Start screen: choose the meditation text and the bell interval, toggle options, then launch the
 * animation.
 */
public class MeditationWords extends Activity {
	
	private static int REQUEST_NOTE_PICK = 1;
	
	private static int REQUEST_ABOUT = 2;
	
	private static int REQUEST_PREFS = 3;

    private String meditationStr; // text of the chosen meditation
    
	private SharedPreferences sharedPreference;
	
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsListener;

	private HashMap<String, MeditationText> meditationMap;

	private MeditationTimer meditationTimer;

	private boolean debug = true;

	private String TAG = "MeditationWords";

	private long defaultTimerIntervalMinutes = 10;

	private static final int MENU_ABOUT = 0, MENU_PREFS = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( debug ) {
        	Log.d( TAG, "onCreate");
        }
        
        // All setup is skipped unless the EULA check passes. In that case the fields stay null,
        // which is why onStop and onDestroy null-check the timer.
        if( EulaActivity.checkEula( this ) ) {
            
	        setContentView(R.layout.start);
	        
	        // Get the meditations from the meditation_strings XML resource that has several
	        // pages worth of text.
	        meditationMap = fetchMeditations();
	        EditPreferences editPrefs = new EditPreferences();
	        // Set before the exercise names and values are read below.
	        EditPreferences.setMeditationMap(meditationMap);
	        /* Get handle to sharedPreference so that we can listen for changes and respond */
	        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
	        
	        final TextView timerValueWidget = (TextView) findViewById(R.id.timer_value_widget);
	        final Button bellTimerButton = (Button) findViewById(R.id.timer_button);
	        //TODO: factor this out
			final Spinner selectTimerSpinner = listPrefToSpinner(
					R.id.select_timer_spinner, R.array.timer_interval_id,
					R.array.timer_interval_value, R.string.timer_interval_pref,
					String.valueOf(defaultTimerIntervalMinutes), this );
	
	        // Built before meditationTimer exists, so the spinner's selection listener must
	        // tolerate a null timer.
	        final Spinner selectWordsSpinner = listPrefToSpinner( 
	        		R.id.select_words_spinner, editPrefs.getExerciseNames(this), 
	        		editPrefs.getExerciseValues(this), R.string.meditation_text_pref, 
	        		getString(R.string.SIMPLE_BREATHING_KEY), this);
		
			//TODO: factor out the repetition!!!
	        tieCheckboxToPref( sharedPreference, 
	        		R.id.bell_during_words_checkbox, R.string.toggle_timer_during_words_pref );
	        tieCheckboxToPref( sharedPreference, 
	        		R.id.ocean_waves_checkbox, R.string.toggle_audio_pref );
	        tieCheckboxToPref( sharedPreference,
	        		R.id.repeat_words_check, R.string.toggle_loop_words_pref);
	        
	        meditationTimer = new MeditationTimer( this,
	        		MeditationTimer.getTimerIntervalpref(this, defaultTimerIntervalMinutes), bellTimerButton, timerValueWidget );
	        
	        // Kept in a field because SharedPreferences holds listeners weakly; a listener held
	        // nowhere else could be collected while registered. It is registered only when the
	        // preferences screen opens and removed again in onStart.
	        this.sharedPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	                	if( debug ) {
	                		Log.d(TAG, "changed shared prefs - Key: " + key);
	                	}
	                	if( key.equals(getString(R.string.meditation_text_pref))) {
	        				meditationStr = getMeditationPreferences( true );
	                        String prefMeditationText = sharedPreference.getString(getString(R.string.meditation_text_pref), getString( R.string.SIMPLE_BREATHING_KEY ));
	                		// Moves the spinner to the stored value's position; a value not in the
	                		// array gives index -1.
	                		selectWordsSpinner.setSelection(Arrays.asList(
	                				editPrefs.getExerciseValues(MeditationWords.this)).indexOf( prefMeditationText ) );
	                	} else if( key.equals( getString(R.string.toggle_audio_pref))) {
	                		tieCheckboxToPref( sharedPreference, R.id.ocean_waves_checkbox, R.string.toggle_audio_pref );
	                	} else if( key.equals( getString(R.string.toggle_timer_during_words_pref))) {
	                		tieCheckboxToPref( sharedPreference, R.id.bell_during_words_checkbox, R.string.toggle_timer_during_words_pref );
	                	} else if( key.equals( getString(R.string.toggle_loop_words_pref))) {
	                		tieCheckboxToPref( sharedPreference, R.id.repeat_words_check, R.string.toggle_loop_words_pref );
	                	} else if( key.equals( getString(R.string.timer_interval_pref))) {
	                		// restart timer with new interval
	        				long timerInterval = MeditationTimer.getTimerIntervalpref(MeditationWords.this, defaultTimerIntervalMinutes); 
	        				// Replaces the countdown with one using the new interval.
	        				meditationTimer.setTimer( timerInterval );
	        				String prefTimerInterval = sharedPreference.getString(getString(R.string.timer_interval_pref),
	        						String.valueOf(defaultTimerIntervalMinutes));
	                		selectTimerSpinner.setSelection(Arrays.asList(
	                				getResources().getTextArray(R.array.timer_interval_value)).indexOf(prefTimerInterval));
	                	} else if( key.equals( getString(R.string.NOTE_CONTENT_KEY))) {
	                		meditationStr = sharedPreference.getString(getString(R.string.NOTE_CONTENT_KEY), getString(R.string.SIMPLE_BREATHING_KEY));
	                	}
	                }
	        };
	        meditationStr = getMeditationPreferences( false );
	
	        final Button continueButton = (Button) findViewById(R.id.start_button);
	        continueButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							fadeAndBegin();
					}
	        });
	
	        Button settingsButton = (Button) findViewById(R.id.settings_button);
	        settingsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							// Register for changes to shared prefs
							sharedPreference.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
							Intent i = new Intent(MeditationWords.this, EditPreferences.class);
							startActivityForResult(i, REQUEST_PREFS);
					}
	        });
	        
	        if( debug ) {
	        	Log.d(TAG, "bellTimer: " + timerValueWidget );
	        }
	        
			bellTimerButton.setOnClickListener( new View.OnClickListener() {
					public void onClick( View v ) {
					    meditationTimer.toggleTimer();
						
						if( meditationTimer.isTimerActive() ) {
							// Shows the configured interval rather than the elapsed minute count,
							// overwriting what toggleTimer just wrote.
							timerValueWidget.setText( getString(R.string.timer_value_widget,
									MeditationTimer.getTimerIntervalpref(MeditationWords.this, defaultTimerIntervalMinutes)));
							bellTimerButton.setText( getString(R.string.button_stop_timer) );
						} else {
							timerValueWidget.setText( getString(R.string.and_bell_timer) );
							bellTimerButton.setText( getString(R.string.button_start_timer) );
						}
					}
	
				});
	
			}
    
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		if( debug ) {
			Log.d(TAG, "onPause");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( debug ) {
			Log.d(TAG, "onResume");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if( debug ) {
			Log.d(TAG, "onStart");
		}
		/* TODO: verify that parent is stareted paused etc, and listener not already
		 * 		unregisterd
		 */
		try {
			// Runs on every start, including the first, before anything is registered. If the EULA
			// check failed, sharedPreference is null and the exception is caught here.
			this.sharedPreference.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
		}
		catch( Exception e ) {
			Log.e(TAG, "exception during onStart()" );
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if( debug ) {
			Log.d(TAG, "onRestart");
		}
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		if( debug ) {
			Log.d(TAG, "onStop");
		}
		if( this.meditationTimer != null) {
			// The timer stops whenever the activity is no longer visible, which also releases the
			// wake lock.
			this.meditationTimer.stopTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( debug ) {
			Log.d(TAG, "onDestroy");
		}
		if( this.meditationTimer != null ) {
			this.meditationTimer.stopTimer();
		}
	}

   
    public void fadeAndBegin() {
	    Intent i = new Intent(getApplicationContext(), MeditationAnimation.class);
        // These extra names are the contract with MeditationAnimation.
        i.putExtra( "org.bratafen.EXTRA.TEXT", meditationStr );
        i.putExtra( "org.bratafen.EXTRA.REPEAT_WORDS", ((CheckBox) findViewById(R.id.repeat_words_check)).isChecked());
        startActivity(i);
    }
    
    /**
     * Parses <meditation name=".." title=".."> elements. Each one's content is the last text event
     * seen before its end tag, and index is its position in the document. A later entry with the
     * same identifier replaces the earlier one in the map.
     */
    HashMap<String, MeditationText> fetchMeditations( ) {
    	XmlPullParser xpp = getResources().getXml( R.xml.meditation_strings );
    	HashMap<String, MeditationText> meditationMap = new HashMap<String, MeditationText>();
    	try {
    		int eventType = xpp.getEventType();
    		String text = null;
    		String name = null;
    		String medTitle = null;
    		int index = 0;
    		
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			switch (eventType) { 
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG :
    					if( xpp.getName().equals("meditation") ) {
    						//get attributes of the meditation tag
    						int count = xpp.getAttributeCount();
    						for(int i = 0; i< count ; i++) {
    							if( xpp.getAttributeName(i).equals( "name" )) {
    								name = xpp.getAttributeValue(i);
    							} else if( xpp.getAttributeName(i).equals( "title" )) {
    								//TODO: localize
    								medTitle = xpp.getAttributeValue(i);
    							} 
    						}
    					}
    					break;
    				case XmlPullParser.END_TAG:
    					if(xpp.getName().equals("meditation")) {
    						MeditationText meditation = new MeditationText( medTitle, text, name, index );
    						index++;
    						meditationMap.put(meditation.getTextIdentifier(),meditation);
    						// Cleared so attributes missing from the next element come out null
    						// instead of carrying over.
    						text = name = medTitle = null;
    					}
    					break;
    				case XmlPullParser.TEXT:
    					text = xpp.getText();
    					break;
    			}
    			eventType = xpp.next();
    		}
    
    		return meditationMap;
    
    		
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	// On a parse error, returns the meditations parsed before the failure.
    	return meditationMap;

    }
    
    /**
     * Sets up the options menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_PREFS, 0, R.string.menu_prefs).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
	/**
	 * Handles actions from the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ABOUT:

				Intent i = new Intent(getApplicationContext(), About.class);
				startActivityForResult(i, REQUEST_ABOUT);
				break;
			case MENU_PREFS:
				// Register for changes to shared prefs
				sharedPreference.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
				Intent j = new Intent(MeditationWords.this, EditPreferences.class);
			    startActivityForResult(j, REQUEST_PREFS);
			    break;
		    default:
		    	return false;
		}
	  
		return true;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the note picker result is handled; results from About and preferences are ignored.
		if (requestCode == REQUEST_NOTE_PICK && resultCode == Activity.RESULT_OK) {
			// Load the picked note's text and store it as the custom note content
			Uri theNote = data.getData();
			Cursor cur = managedQuery(theNote, null, null, null, null);
			// An empty result is stored as "". getMeditationContent treats that as no note and
			// launches the picker again.
			meditationStr = "";
			if (cur.moveToFirst()) {
				int noteColumn = cur.getColumnIndex("note");
				meditationStr = cur.getString(noteColumn);
				if( debug ) {
					Log.d(TAG, meditationStr);
				}
			}
			SharedPreferences.Editor editor = sharedPreference.edit();
			editor.putString(getString(R.string.NOTE_CONTENT_KEY), meditationStr);
			editor.commit();
		}
	}

    public String getMeditationPreferences(boolean changed) {
    	String chosenMeditationKey = sharedPreference.getString(getString(R.string.meditation_text_pref), getString(R.string.SIMPLE_BREATHING_KEY));
    	if( debug ) {
    		Log.d(TAG, "Meditation key: " + chosenMeditationKey);
    	}
    	return getMeditationContent( chosenMeditationKey, changed );
    }

    /*
     * Returns the meditation content associated with the selected key.
     * 
     * For the note pick key will return the content of the stored note, starting the
     * note picker if there is none yet.
     * From the meditation map, we will return the string content of the meditation
     * object. Unknown keys fall back to the simple breathing text.
     */
	public String getMeditationContent(String meditationKey, boolean changed) {
		String medStr;
		if (meditationKey.equals(getString(R.string.NOTE_PICK_KEY))) {
			medStr = sharedPreference.getString(this.getString(R.string.NOTE_CONTENT_KEY), "");
			// With no stored note, this shows the default text now and opens the picker. The
			// picked note arrives later through onActivityResult.
			if (medStr.equals("")) {
    			medStr = getString(R.string.simple_breathing);
				startGetNote();
			}
		} else {
			if( debug ) {
				if( ! meditationMap.containsKey( meditationKey )) {
		    		Log.d(TAG, "Meditation contents: null" );
				} else {
    				Log.d(TAG, "Meditation key: " + meditationKey + ":" + meditationMap.get(meditationKey).getContent() );
				}
        	}
			if( meditationMap.containsKey( meditationKey )) {    			
    			medStr = meditationMap.get( meditationKey ).getContent();
			} else {
				medStr = null; // meditation key not found!
			}
		}
		if( medStr == null ) {
			Log.e(TAG, "Meditation key not found: " + meditationKey );
			medStr = getString(R.string.simple_breathing);
		}
		return medStr;
	}
    
    /**
     * Given the specification for a pulldown menu, populates the spinner, and attaches
     * an event listener to the spinner to set the shared preferenc upon user selection.   
     * 
     * We have an arrayID for the (nonlocalized) values, and an arrayID for the (anyLocale)
     * corresponding names which are to be displayed.
     * 
     * Here the arrays include attributes via name e-value pairs:
	 * <pre>
	 *   <string-array name="meditation_text_names" id="@+id/meditation_text_id" >
	 *       <item>Return to Center</item>
	 *   </string-array>
     *   
	 *   <string-array name="meditation_text_values" id="@+id/meditation_text_value_id"  >
	 *       <item name="1" type="x">MEDITATION_1</item>
	 *   </string-array>
	 * </pre>
	 * 
     * @param spinnerViewID - spinner View to which the spinner is to be bound
     * @param prefArrayID - resource id of the name array (ie names in specified locale)
     * @param prefArrayValueID - resource id of the array with actual values (all non-localized)
     * @param prefID - resource id of the preference for which the values is set
     * @param defaultPrefValue - default value for preference if key is missing or value changes (deleted)
     * @param thisActivity - owning activity (this)
     * @return the populated spinner
     */
    Spinner listPrefToSpinner( int spinnerViewID, int prefArrayID, int prefArrayValueID, 
    		int prefID, String defaultPrefValue, Activity thisActivity ) {

    	CharSequence[] prefValueArray = getResources().getTextArray(prefArrayValueID);
   		CharSequence[] prefArray = getResources().getTextArray(prefArrayID);
	    
   		return listPrefToSpinner( spinnerViewID, prefArray, prefValueArray , prefID, defaultPrefValue, thisActivity );
   		
    }
    

    /**
     * Given the specification for a pulldown menu, populates the spinner, and attaches
     * an event listener to the spinner to set the shared preferenc upon user selection.
     *  
     * Allows bypassing the arrayID's by passing in the arrays themselves
     * @param spinnerViewID - spinner View to which the spinner is to be bound
     * @param prefArray - array of preference names to be displayed
     * @param prefValueArray - array of corresponding preference values
     * @param prefID - resource id of the preference for which the values is set
     * @param defaultPrefValue - default value for preference if key is missing
     * @param thisActivity - owning activity (this)
     * @return the populated spinner
     */
    Spinner listPrefToSpinner( int spinnerViewID, CharSequence[] prefArray, CharSequence[] prefValueArray, 
    		int prefID, String defaultPrefValue, Activity thisActivity ) {

   		// Attach spinner adapter object and set XML layout for how it should be displayed before interacting with it
	    final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, prefArray);
	    Spinner outputSpinner = (Spinner) findViewById(spinnerViewID);
	    adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
	    // The spinner shows the display names; the parallel value array at the same position is
	    // what gets stored.
	    outputSpinner.setAdapter(adapter);
	
	    // If sharedPreferences don't exist, set it to the default
        String prefValue = sharedPreference.getString(getString(prefID), defaultPrefValue);
		outputSpinner.setSelection(Arrays.asList(prefValueArray).indexOf( prefValue ));
		
		// TODO: can't we do this directly with prefs?
		//  For meannt to be a generic solution, there is a bit of mapping from pref to properties which could be offset?
		//  Do we really have to have the value for the meditation parameter mapping to the meditation name??
		// Shared by every spinner this builds. Any selection stores its value, recomputes the
		// meditation text, and stops and re-arms the timer with the stored interval.
		outputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(
	                AdapterView<?> parent, View view, int position, long id) {
	
	    	    SharedPreferences.Editor editor = sharedPreference.edit();
	    	    editor.putString(getString(prefID), prefValueArray[position].toString());
	    	    // Commit the edits!
	    	    editor.commit();
	        	
	       		meditationStr = getMeditationPreferences(true);
	       		long timerInterval = MeditationTimer.getTimerIntervalpref(thisActivity, defaultTimerIntervalMinutes);
	       		if( meditationTimer != null ) {
	       			meditationTimer.stopTimer();
	       			meditationTimer.setTimer( timerInterval );
	       		}
	        }
	
	        public void onNothingSelected(AdapterView<?> parent) {
	        	
	        }
		});
	
		return outputSpinner;

    }

    /**
     * Syncs the checkbox from the preference (default false) and writes each click back. It is
     * called again from the preference listener to refresh the box; setOnClickListener replaces
     * the previous listener.
     */
    private void tieCheckboxToPref( SharedPreferences sharedPreference, int checkboxViewID, int preferenceStringID ) {

   		final CheckBox checkBox = (CheckBox) findViewById(checkboxViewID);
    	final SharedPreferences.Editor editor = sharedPreference.edit();
    	
    	boolean prefIsChecked = sharedPreference.getBoolean(getString(preferenceStringID), false);
    	
    	checkBox.setChecked( prefIsChecked );
    	
    	checkBox.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				editor.putBoolean(getString(preferenceStringID), checkBox.isChecked());
				// Don't forget to commit your edits!!!
				editor.commit();
			}
		});
    }

    /* Starts the note picker; the chosen note is handled in onActivityResult */

    private void startGetNote() {
			// Picks a note by MIME type. If no installed app handles it, the exception is caught
			// and a toast is shown.
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("vnd.android.cursor.dir/vnd.openintents.notepad.note");
			try {
  			startActivityForResult( i, REQUEST_NOTE_PICK);
			}
			catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "Please install OI Notepad to use this feature.", Toast.LENGTH_SHORT).show();
			}

	}

	public void openMenu() {
	  	// Opens the options menu in code by sending a synthetic MENU key-down.
	  	this.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

}
