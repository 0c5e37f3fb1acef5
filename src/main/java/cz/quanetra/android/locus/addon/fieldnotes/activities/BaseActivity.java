package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

/**
 * Spolecny predek aktivit aplikace.
 * 
 * Metody getTag a getMenuResId implementuji potomci.
 * 
 * Pri onCreate a onResume se nastavi <code>#currentActivity</code>
 * a <code>#currentIntent</code>.
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Aktualne zobrazena aktivita, nastavuje se v onCreate() a onResume().
	 */
	private static Activity currentActivity = null;

	/**
	 * Intent z predchoziho volani
	 */
	private static Intent currentIntent = null;


	/**
	 * Called when the activity is starting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.setTag(getTag());
		Logger.debug("BaseActivity # onCreate # tag = " + getTag() + ", activity = " + this);
		// Both onCreate and onResume set these statics, so they always point to the activity that
		// was created or resumed most recently.
		BaseActivity.currentActivity = this;
		// The session is reloaded from this activity's intent each time, so YApp reflects the
		// activity in front. Returning from another activity re-applies this intent.
		currentIntent = getIntent();

		// nastav atributy session-u
		YApp.loadSession(currentIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.setTag(getTag());
		Logger.debug("BaseActivity # onResume # tag = " + getTag() + ", activity = " + this);
		BaseActivity.currentActivity = this;
		currentIntent = getIntent();

		// nastav atributy session-u
		YApp.loadSession(currentIntent);
	}

	/**
	 * Called when the Activity is becoming visible to the user. Followed by onResume() if the activity invoking 
	 * this callback becomes the resumed activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("BaseActivity # onStart # activity = " + this);
	}
	
	/**
	 * Called when the Activity is no longer visible to the user, because another activity has been resumed and 
	 * is covering this one. This may happen because one activity is being started, an existing one is being 
	 * brought in front of this one, or this one is being destroyed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("BaseActivity # onStop # activity = " + this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A subclass returns Integer.MIN_VALUE to get no menu inflated. Any other value must be a
		// valid menu resource id.
		int menuId = getMenuResId();
		if (menuId != Integer.MIN_VALUE) {
			getMenuInflater().inflate(menuId, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Získati aktuálnu aktivitu
	 */
	public static Activity getCurrentActivity() {
		// This is null until the first BaseActivity has run onCreate.
		return (BaseActivity.currentActivity);
	}

	/**
	 * Získati aktuálny kontext
	 */
	public static Context getCurrentContext() {
		// This returns the same object as getCurrentActivity, typed as a Context, and is likewise
		// null before the first onCreate.
		return (BaseActivity.currentActivity);
	}
	
	/**
	 * Vrátiť intent z predchádzajúceho volania
	 */
	public static Intent getCurrentIntent() { return(currentIntent); }
	
	/**
	 * Return tag for logging
	 */
	protected abstract String getTag();

	/**
	 * Každá aktivita vrací resId menu z resources.
	 */
	protected abstract int getMenuResId();

	/**
	 * Invoke garbage collector when the Android system as a whole begins running low on memory.
	 */
	@Override
	public void onLowMemory() {
		Logger.warn("onLowMemory - LOW MEMORY !!!");
		System.gc();
		super.onLowMemory();
	}

}
