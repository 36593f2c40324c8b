/*
 * Builds the preference screen from the prefs XML and fills its meditation-text list with one
 * entry per text in a static map, plus a final custom-note entry. The map must be supplied through
 * setMeditationMap before the activity is created. initializeData then fills the name and value
 * arrays once per instance, and both the list preference and the two getters read those arrays.
 * The custom-note preference opens SelectAndSetNote.
 */
package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EditPreferences extends PreferenceActivity {
	/**
	 * Shared by every instance and must be set before onCreate, since initializeData reads its
	 * size.
	 */
	static HashMap<String, MeditationText> meditationMap;
	private String[] exerciseNames;
	private String[] exerciseValues;
	private boolean initialized = false;
    
	// Hold a static map of the available meditation texts.
	static void setMeditationMap(HashMap<String, MeditationText> m){
		meditationMap = m;
	}
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.prefs);
	    // Must run before the entries are set, because both arrays stay null until it does.
	    initializeData(this); // Make sure exercise data has been initialized
	    // Build list preference of exercises available
	    ListPreference listPref = (ListPreference) findPreference(getString(R.string.meditation_text_pref));
	    listPref.setEntries(exerciseNames);
	    listPref.setEntryValues(exerciseValues);
	    // Point the custom note preference at the note selector.
        Intent selectNote = new Intent(getApplicationContext(), SelectAndSetNote.class);
        Preference notePref = getPreferenceManager().findPreference(getString(R.string.choose_custom_note_pref));
        notePref.setIntent(selectNote);
	}
	
	public void initializeData(Activity a){
		// The guard stops the arrays being rebuilt on later getter calls, so a map replaced after
		// the first call is not picked up.
		if(!initialized){
			initialized = true;
			int numMeditations = meditationMap.size();		
			// One extra slot holds the custom-note entry: with three texts the arrays have four
			// slots and the note sits at index 3.
			exerciseNames = new String[numMeditations+1];
		    exerciseValues = new String[numMeditations+1];
			Collection<MeditationText> mapCol = meditationMap.values();
		    for(Iterator<MeditationText> iterator = mapCol.iterator();iterator.hasNext();){
		    	MeditationText element= iterator.next();
			    // Each text goes to its own index rather than in iteration order, so indices must
			    // be distinct and lie in 0 to size-1 for names and values to line up.
			    int i = element.getIndex();
			    exerciseNames[i] = element.getTitle();
			    exerciseValues[i] = element.getTextIdentifier();
		    }
		    // Now add special custom note entry that will let someone enter a note
		    exerciseNames[numMeditations] = a.getString(R.string.NOTE_PICK_NAME);
		    exerciseValues[numMeditations] = a.getString(R.string.NOTE_PICK_KEY);
		}
	}
	
	String[] getExerciseNames(Activity a) {
		initializeData(a);
		return exerciseNames;
	}
	
	String[] getExerciseValues(Activity a) {
		initializeData(a);
		return exerciseValues;
	}
}
