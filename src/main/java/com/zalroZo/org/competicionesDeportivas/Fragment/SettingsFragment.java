/*
 * Shows the preference screen and keeps the stored device location in step with its position
 * checkbox. GPS updates are requested on create and on resume and removed on pause. While the box
 * is checked, the first fix after each reset is written to the default shared preferences as
 * latitude and longitude bit patterns; savePosition then turns it into an address through Utils,
 * stores that text and appends it to the checkbox summary. Unchecking the box deletes the three
 * stored keys and strips the address, and checking it with GPS off is refused with an activation
 * dialog.
 */
package com.zalroZo.org.competicionesDeportivas.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Html;

import com.zalroZo.org.competicionesDeportivas.R;
import com.zalroZo.org.competicionesDeportivas.Util.DialogCreator;
import com.zalroZo.org.competicionesDeportivas.Util.Utils;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
, LocationListener{

	private CheckBoxPreference positionPref;
	private LocationManager locationManager;
    private String provider;
	/**
	 * Set once onLocationChanged has handled a fix, so later fixes are ignored; onCreate, onResume
	 * and onPause clear it so the next fix is saved again.
	 */
	private boolean posicionRegistrada = false;

	/**
	 * Read in onPreferenceChange to learn the checkbox's stored value, whereas all writes go
	 * through PreferenceManager.getDefaultSharedPreferences.
	 */
	SharedPreferences prefs;
	/**
	 * Passed to requestLocationUpdates as the minimum interval in milliseconds between updates;
	 * MIN_DISTANCE is the minimum movement in metres.
	 */
	private static final long MIN_TIME = 1000;
    private static final long MIN_DISTANCE = 1;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
        prefs = getPreferenceManager().getSharedPreferences();

        posicionRegistrada = false;
        initLocationManager();
        initPositionPreferences();
	}

	@Override
	public void onResume() {
		super.onResume();
        posicionRegistrada = false;
        // Restarts the GPS updates that onPause stopped.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

	}

    @Override
    public void onPause(){
        super.onPause();
        if (locationManager!=null)
            locationManager.removeUpdates(this);
        posicionRegistrada = false;

    }


    private void initLocationManager() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

    }


    private void getCurrentPosition() {
        if(false){
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putLong("myLat", Double.doubleToLongBits(location.getLatitude())).commit();
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putLong("myLong", Double.doubleToLongBits(location.getLongitude())).commit();
            savePosition(location.getLatitude(), location.getLongitude());
        }
    }
	
	private void initPositionPreferences() {
		
		positionPref = (CheckBoxPreference) findPreference("position");
		positionPref.setOnPreferenceChangeListener(this);
        if(positionPref.isChecked()){
            // Coordinates are stored as the raw bits of each double via doubleToLongBits because
            // SharedPreferences has no double type; longBitsToDouble undoes that, and a missing
            // key yields 0 bits, read as 0.0.
            final double latitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getLong("myLat", 0));
            final double longitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getLong("myLong", 0));
            savePosition(latitude, longitude);
        }else{ // Limpiar campo resumen
            // The summary may still carry an address from an earlier save in the form "
            // (address)"; cutting at the first "(" restores the plain text, so "Use position (X)"
            // becomes "Use position ".
            String positionPrefSummary = positionPref.getSummary().toString();
            if (positionPrefSummary.indexOf("(")!= -1)
            {
                positionPrefSummary = positionPrefSummary.substring(0,positionPrefSummary.indexOf("("));
            }
            positionPref.setSummary(positionPrefSummary);
        }
	}

    // REGION IMPLEMENTATION FOR INTERFACE OnPreferenceChangeListener

    /**
    * Called when a Preference has been changed by the user. This is
    * called before the state of the Preference is about to be updated and
    * before the state is persisted.
    *
    * @param preference
    *        Preference The changed preference.
    * @param newValue
    *        The new value of the preference.
    * @return True to update the state of the Preference with the new value.
     */
	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
        boolean result = true;
		// This runs before the new value is persisted, so prefs still holds the old state: false
		// means the user is checking the box, and true (also the default for an absent key) means
		// unchecking it.
		if (preference.getKey().equals("position")) {
            if(!prefs.getBoolean("position", true)){ // Se registra posicion
                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                if(!isGPSEnabled){
                    DialogCreator.createDialogGPSActivation(getActivity()).show();
                    // Returning false makes the framework reject the change, so the box stays
                    // unchecked until GPS is turned on.
                    result = false;
                }else{
                    getCurrentPosition();
                }
            }else{// Se borra posición
                removeSavedPosition();
            }

        }


        return result;
	}

    // END OF INTERFACE IMPLEMENTATION FOR INTERFACE OnPreferenceChangeListener
    // ------------------------------------------------------------------------

    private void removeSavedPosition() {
        // Clears all three keys written by savePosition and onLocationChanged, committing each
        // removal separately.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().remove("locationString").commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().remove("myLat").commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().remove("myLong").commit();
        String positionPrefSummary = positionPref.getSummary().toString();
        if (positionPrefSummary.indexOf("(")!= -1)
        {
            positionPrefSummary = positionPrefSummary.substring(0,positionPrefSummary.indexOf("("));
        }
        positionPref.setSummary(positionPrefSummary);
    }

    public void savePosition(double latitude, double longitude) {
        // The address text is written before the checks below, so an empty result replaces a
        // previously stored address.
        final String locationString = Utils.getAddressFromLocation(latitude, longitude, getActivity().getApplicationContext());
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString("locationString", locationString).commit();
        String positionPrefSummary = positionPref.getSummary().toString();
        if (positionPrefSummary.indexOf("(")!= -1){
            positionPrefSummary = positionPrefSummary.substring(0,positionPrefSummary.indexOf("("));
        }
        if(locationString != null && !locationString.equals("")) {

            // The address is appended inside parentheses so that the trim above can find the "("
            // and drop it on the next save or removal.
            positionPref.setSummary(positionPrefSummary +" "+Html.fromHtml(" \n\n ( <b>" + locationString + "</b>)"));
        }

    }

    // REGION, POSIBLE CALLBACK LOCATION LISTENER
    @Override
    public void onLocationChanged(Location location) {
       // Fixes are ignored while the position box is unchecked. Otherwise only the first fix
       // after a reset is saved, and the flag is set even when the location is null.
       if(!positionPref.isChecked())
           return;
       if(!posicionRegistrada){
           if(location != null){
                // Persists the raw coordinates first, so initPositionPreferences can turn them
                // into an address again when the screen is next created with the box checked.
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putLong("myLat", Double.doubleToLongBits(location.getLatitude())).commit();
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putLong("myLong", Double.doubleToLongBits(location.getLongitude())).commit();
                savePosition(location.getLatitude(), location.getLongitude());
           }

       }
        posicionRegistrada = true;
    }

    /**
     * The remaining LocationListener callbacks are required by the interface but take no action.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    //END OF CALLBACK REGION
    //---------------------------------------
}
