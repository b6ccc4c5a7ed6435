/*
 * Tests the settings screen's position checkbox against Robolectric's location manager and the
 * geocoder shadow below. Saved state lives in the app's default shared preferences. Each
 * coordinate is stored as the long bits of its double, and the address is stored as a string.
 * setUp fills the shared context, preferences and location manager. startSettings must run before
 * clickPosition, because it sets the fragment and controller those steps use. gpsFix feeds a fix
 * through the location manager and then drains the main looper so the screen's listener has
 * handled it before a test asserts.
 */
package com.zalroZo.org.competicionesDeportivas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.zalroZo.org.competicionesDeportivas.Activity.FilterOptionsActivity;
import com.zalroZo.org.competicionesDeportivas.Activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen from its host, with Robolectric's location manager and geocoder standing
 * for the GPS and the geocoding service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.GeocodingService.class)
public class SettingsActivityTest {

    /** The geocoding service: Robolectric's own geocoder only answers on the instance a test holds. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Replaces getFromLocation on every Geocoder the code creates and ignores maxResults. Only
         * the exact pair 40.4155, -3.7074 gives "Plaza Mayor 1". Any other point gives "Otra
         * calle". The second line is always "Madrid".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, latitude == 40.4155 && longitude == -3.7074 ? "Plaza Mayor 1" : "Otra calle");
            address.setAddressLine(1, "Madrid");
            return Collections.singletonList(address);
        }
    }

    private Context context;
    private SharedPreferences prefs;
    private LocationManager locationManager;
    private PreferenceFragment fragment;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private CheckBoxPreference startSettings() {
        // setup() drives the activity through create, start and resume. Idling the main looper
        // afterwards lets pending fragment work finish, so the fragment can be found under
        // android.R.id.content.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity host = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
        return (CheckBoxPreference) fragment.findPreference("position");
    }

    private void clickPosition() {
        // Passing item 0 relies on the position preference being the first row of the screen. The
        // null view and parent mean the screen's click handling must not use them.
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix two seconds after the last one, so that the one-second update interval lets it through. */
    private void gpsFix(double latitude, double longitude) {
        // Moving the looper clock forward first makes the fix's time and elapsed-realtime stamps
        // two seconds later than the previous fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstGpsFixAfterCheckingIsSavedWithItsAddressAndTheDistanceFilterAcceptsIt() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CheckBoxPreference position = startSettings();
        // This fix arrives before the box is checked, so nothing may be saved yet.
        gpsFix(41.3874, 2.1686);
        assertFalse(prefs.contains("myLat"));
        assertFalse(prefs.contains("locationString"));

        clickPosition();
        assertTrue(position.isChecked());
        gpsFix(40.4155, -3.7074);
        // A second fix after checking must not overwrite the first one. The assertions below still
        // expect the Madrid values.
        gpsFix(41.3874, 2.1686);

        // Positions are compared as raw long bits because the screen stores the double's bits with
        // putLong.
        assertEquals(Double.doubleToLongBits(40.4155), prefs.getLong("myLat", 0));
        assertEquals(Double.doubleToLongBits(-3.7074), prefs.getLong("myLong", 0));
        assertEquals("Plaza Mayor 1, Madrid", prefs.getString("locationString", null));
        assertTrue(position.getSummary().toString().contains("Plaza Mayor 1, Madrid"));

        FilterOptionsActivity filterScreen = FilterOptionsActivityTest.startFilterScreen();
        CheckBox chkPosition = filterScreen.findViewById(R.id.chkPosition);
        // With a saved position, checking the filter's position box is accepted and raises no
        // alert dialog.
        chkPosition.performClick();
        assertTrue(chkPosition.isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFixAfterLeavingAndComingBackIsSavedAgain() {
        // commit() writes synchronously, so the activity starts with the box already checked and
        // listens for fixes without a click.
        prefs.edit().putBoolean("position", true).commit();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startSettings();
        gpsFix(40.4155, -3.7074);

        // After pause and resume the listener must receive fixes again. The fix at 41.3874 is then
        // saved, and its address takes the "Otra calle" branch of the geocoder.
        controller.pause().resume();
        gpsFix(41.3874, 2.1686);

        assertEquals(Double.doubleToLongBits(41.3874), prefs.getLong("myLat", 0));
        assertEquals("Otra calle, Madrid", prefs.getString("locationString", null));
    }

    @Test
    public void uncheckingPositionRemovesTheSavedPosition() {
        // Seeds a complete saved position so the test can show that one click removes all three
        // keys.
        prefs.edit().putBoolean("position", true).putString("locationString", "Plaza Mayor 1, Madrid")
                .putLong("myLat", Double.doubleToLongBits(40.4155)).putLong("myLong", Double.doubleToLongBits(-3.7074)).commit();
        CheckBoxPreference position = startSettings();

        clickPosition();

        assertFalse(position.isChecked());
        assertFalse(prefs.contains("locationString"));
        assertFalse(prefs.contains("myLat"));
        assertFalse(prefs.contains("myLong"));
        // Once unchecked, the summary must no longer contain a "(".
        assertFalse(position.getSummary().toString().contains("("));
    }

    @Test
    public void checkingPositionWithGpsOffAsksToTurnItOnAndStaysUnchecked() {
        // With GPS off, the click must show the please_turn_on_gps dialog and leave the box
        // unchecked.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CheckBoxPreference position = startSettings();

        clickPosition();

        assertEquals(context.getString(R.string.please_turn_on_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(position.isChecked());
    }
}
