/*
 * Exercises the launcher screen under Robolectric. Each test starts it through start, startOnline
 * or startOffline and lets the queued main-thread work run. It then checks the list, map and
 * calendar views, the dialogs shown and the intents started. Offline runs remove the active
 * network and can seed a cached JSON body in the default preferences. Helpers lay out the
 * RecyclerView before fetching rows. Online runs expect five competitions for the default
 * discipline and two for discipline 2.
 */
package com.zalroZo.org.competicionesDeportivas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.zalroZo.org.competicionesDeportivas.Activity.FilterOptionsActivity;
import com.zalroZo.org.competicionesDeportivas.Activity.ListCompetitionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * The launcher screen from its start. Online runs read the competitions API stand-in
 * (stubs/competitions-api), which the JVM reaches through its http.proxyHost setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCompetitionsActivityTest {

    /**
     * Set by start; every test calls one of the start helpers before touching these fields.
     */
    private ActivityController<ListCompetitionsActivity> controller;
    private ListCompetitionsActivity activity;
    private RecyclerView list;

    /**
     * Applies to each test, so by the time start idles the looper the download has already run and
     * only its result is still queued.
     */
    @Before
    public void setUp() {
        // The download runs at once on this thread; its result still comes back through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ListCompetitionsActivity start(Intent intent) {
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(ListCompetitionsActivity.class, intent).setup();
        activity = controller.get();
        // Idling delivers the download result and shows any dialog it triggers, so the list and
        // the dialogs are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recyclerCompetitionsView);
        return activity;
    }

    private ListCompetitionsActivity startOnline() {
        // Carries no idDisciplina extra. The cache keys (_1 seeded offline, _2 written for
        // discipline 2) show that this launch reads discipline 1.
        return start(new Intent(RuntimeEnvironment.getApplication(), ListCompetitionsActivity.class));
    }

    private ListCompetitionsActivity startOffline(String cachedJson) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Utils.isNetworkStatusAvialable return false, so the screen
        // takes its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Without a seeded body there is no cache, which leads to the no-connection dialog
        // instead.
        if (cachedJson != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("JSON_COMPETICIONES_1", cachedJson).commit();
        }
        return startOnline();
    }

    /**
     * Only id, title and modality vary; community, place and the fecha timestamp are fixed.
     */
    private static String competitionJson(int id, String titulo, int idModalidad) {
        return "{\"id\":" + id + ",\"titulo\":\"" + titulo + "\",\"idModalidad\":" + idModalidad
                + ",\"idComunidadAutonoma\":13,\"localidad\":\"Madrid\",\"localidadGmaps\":\"40.4168,-3.7038\",\"fecha\":1805018400000}";
    }

    private View row(int position) {
        // Lays the list out at a fixed 480×800 so that rows get bound.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // helper then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        view.performClick();
        // Advancing the clock one second also runs work posted with a delay after the click, not
        // just work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void longClick(View view) {
        view.performLongClick();
        // Only work already due runs here; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.competitionsMap)).getMap();
    }

    private CaldroidFragment calendar() {
        // The calendar lives in the support fragment manager and the map in the framework one.
        // Looking either up in the other manager gives null.
        return (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar);
    }

    private static String message(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months count from 0, hence month - 1. clear() zeroes the time fields, so
        // day(2027, 3, 14) is 14 March 2027 at local midnight.
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTime();
    }

    @Test
    public void startsWithActionBarListAndButtonMenu() {
        startOnline();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Map and calendar start INVISIBLE rather than GONE, while the return-to-list button
        // starts GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapsCompetitionsView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendarCompetitionsView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabButtonMenu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listBtn).getVisibility());
    }

    @Test
    public void onlineShowsTheDisciplineRowsAndCachesThem() {
        // The discipline id travels as a long extra.
        start(new Intent(RuntimeEnvironment.getApplication(), ListCompetitionsActivity.class).putExtra("idDisciplina", 2L));

        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(0);
        assertEquals("Marcha BTT Sierra de Gredos", text(row, R.id.competicionTitulo));
        // Rows show dates as day-month-year with dashes, whereas the calendar dialog title uses
        // slashes.
        assertEquals("10-04-2027", text(row, R.id.competicionFecha));
        assertEquals("Ávila", text(row, R.id.competicionLocalidad));
        assertEquals("BTT", text(row, R.id.textViewLogo));
        assertEquals(activity.getResources().getColor(R.color.DarkSlateBlue), logoColor(row));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.marker_progress).getVisibility());
        // The cache key ends in the discipline id. The cached body holds a title that is not in
        // row 0, so the whole downloaded body is cached.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("JSON_COMPETICIONES_2", "").contains("Cicloturista del Pirineo"));
    }

    private static int logoColor(View row) {
        LayerDrawable logo = (LayerDrawable) row.findViewById(R.id.textViewLogo).getBackground();
        // The logo background is a layer list whose itemShape layer is a GradientDrawable tinted
        // per modality.
        return ((GradientDrawable) logo.findDrawableByLayerId(R.id.itemShape)).getColor().getDefaultColor();
    }

    @Test
    public void offlineShowsCachedRowsAndTheNotUpToDateDialog() {
        // Modality 99 is expected to fall back to the "otros" label and the DarkSeaGreen colour.
        startOffline("[" + competitionJson(1, "Carrera rara", 99) + "]");

        // Cached data is shown but flagged as not up to date.
        assertEquals(message(R.string.listado_carreras_no_actualizado), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(0);
        assertEquals("Carrera rara", text(row, R.id.competicionTitulo));
        assertEquals(message(R.string.otros), text(row, R.id.textViewLogo));
        assertEquals(activity.getResources().getColor(R.color.DarkSeaGreen), logoColor(row));
    }

    @Test
    public void offlineWithoutCacheShowsNoConnectionDialogIgnoresSearchAndCalendarAndItsButtonClosesTheScreen() {
        startOffline(null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message(R.string.no_conexion_internet), shadowOf(dialog).getMessage());
        // With no data, a search intent and a calendar date pick are expected to change nothing:
        // no adapter gets set and no new dialog replaces the current one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "maratón"));
        calendar().getCaldroidListener().onSelectDate(day(2027, 3, 14), null);
        assertNull(list.getAdapter());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog's positive button ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowTapOpensOptionsAndLongPressOffersTheCalendar() {
        startOnline();
        ShadowActivity shadowActivity = shadowOf(activity);

        // A tap opens the options dialog for Valencia, whose info section is shown. infoBtn starts
        // a browser view of the event URL, and calendarBtn starts an all-day calendar insert built
        // by Utils.addCompetitionToCalendar.
        click(row(0));
        View options = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Maratón de Valencia", text(options, R.id.competitionTitle));
        assertEquals(View.VISIBLE, options.findViewById(R.id.infoOptionsLayout).getVisibility());
        click(options.findViewById(R.id.infoBtn));
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started intents in order.
        Intent browser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://maraton-valencia.example/", browser.getDataString());
        click(options.findViewById(R.id.calendarBtn));
        Intent insert = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Maratón de Valencia", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));

        click(row(1));
        options = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The second competition gets no info section.
        assertEquals(View.GONE, options.findViewById(R.id.infoOptionsLayout).getVisibility());

        // A long press offers to save to the calendar. Confirming starts an insert that carries
        // the title, with getLocalidad as the event location.
        longClick(row(1));
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message(R.string.desea_guardar_carrera_calendario), shadowOf(save).getMessage());
        click(save.getButton(DialogInterface.BUTTON_POSITIVE));
        insert = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Media Maratón de Madrid", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Madrid", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void buttonMenuHidesOnScrollingDownAndShowsOnScrollingUp() {
        // Forty cached rows make the list tall enough to scroll 300 px each way, and going through
        // the offline cache keeps the data fixed.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 40; i++) {
            json.append(i > 1 ? "," : "").append(competitionJson(i, "Carrera " + i, 1));
        }
        startOffline(json.append("]").toString());
        View menu = activity.findViewById(R.id.fabButtonMenu);
        // Laying the list out first gives scrollBy a sized list to scroll.
        row(0);

        // A 300 px scroll down is expected to hide the button menu by sliding it down. Two seconds
        // of looper time let its animation finish.
        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(menu.getTranslationY() > 0);

        list.scrollBy(0, -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Scrolling back up returns the menu to translation 0.
        assertEquals(0f, menu.getTranslationY(), 0f);
    }

    @Test
    public void mapShowsAMarkerPerCompetitionOnTheDefaultCameraAndListComesBack() {
        startOnline();

        // The map view takes over the screen and hides the action bar. It holds one marker per
        // competition, five here, starting with Valencia at latitude 39.4699.
        click(activity.findViewById(R.id.mapBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapsCompetitionsView).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(5, map().getMarkers().size());
        assertEquals("Maratón de Valencia", map().getMarkers().get(0).getTitle());
        assertEquals(39.4699, map().getMarkers().get(0).getPosition().latitude, 1e-9);
        // With no saved position and no zoom extra, the camera uses the screen's built-in target
        // and zoom 6.25.
        assertEquals(40.3852726, map().getCameraTarget().latitude, 1e-9);
        assertEquals(-3.2798855, map().getCameraTarget().longitude, 1e-9);
        assertEquals(6.25f, map().getCameraZoom(), 0f);

        // Returning to the list brings back the action bar.
        click(activity.findViewById(R.id.listBtn));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapsCompetitionsView).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void mapCameraUsesTheSavedPositionAndTheZoomExtra() {
        // A saved position, stored as double bits as in the filter test, replaces the default
        // target, and the float zoom extra replaces 6.25.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("myLat", Double.doubleToLongBits(41.3874)).putLong("myLong", Double.doubleToLongBits(2.1686)).commit();
        start(new Intent(RuntimeEnvironment.getApplication(), ListCompetitionsActivity.class).putExtra("zoom", 9f));

        assertEquals(41.3874, map().getCameraTarget().latitude, 1e-9);
        assertEquals(2.1686, map().getCameraTarget().longitude, 1e-9);
        assertEquals(9f, map().getCameraZoom(), 0f);
    }

    @Test
    public void calendarHighlightsCompetitionDaysAndListsThoseOfThePickedDay() {
        startOnline();

        click(activity.findViewById(R.id.calendarBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendarCompetitionsView).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Five competitions give four highlighted dates, because Valencia and Madrid share 14
        // March 2027.
        assertEquals(4, calendar().getBackgroundForDateTimeMap().size());

        calendar().getCaldroidListener().onSelectDate(day(2027, 3, 14), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title joins the competiciones_del text, a space and the date as dd/MM/yyyy. The body
        // lists each title after a dash and ends each one with a newline.
        assertEquals(message(R.string.competiciones_del) + " 14/03/2027", shadowOf(dialog).getTitle());
        assertEquals("-Maratón de Valencia\n-Media Maratón de Madrid\n", text(shadowOf(dialog).getView(), R.id.textmsg));

        // Picking a date with no competition opens no dialog, so the latest dialog is unchanged.
        calendar().getCaldroidListener().onSelectDate(day(2027, 3, 15), null);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchKeepsMatchingTitlesAndAnEmptiedQueryRestoresTheList() {
        startOnline();

        // A search intent delivered to the running activity filters by title, and the map markers
        // narrow along with the list.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "maratón"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, map().getMarkers().size());

        Toolbar actionBar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView searchView = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
        // The query goes to "x" and then back to empty, and the empty query is expected to restore
        // all five rows and markers.
        searchView.setQuery("x", false);
        searchView.setQuery("", false);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, map().getMarkers().size());
    }

    @Test
    public void filterScreenReturnsItsFilterAndEveryViewShowsTheResult() {
        startOnline();

        // The filter button starts FilterOptionsActivity for a result, and the test builds that
        // screen itself from the captured intent.
        click(activity.findViewById(R.id.filterBtn));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterOptionsActivity.class.getName(), request.intent.getComponent().getClassName());
        FilterOptionsActivity filterScreen = Robolectric.buildActivity(FilterOptionsActivity.class, request.intent).setup().get();
        // Ticking modality and then picking spinner position 19 leaves one competition.
        click(filterScreen.findViewById(R.id.chkModality));
        ((Spinner) filterScreen.findViewById(R.id.spinnerModality)).setSelection(19);
        click(filterScreen.findViewById(R.id.applyFiltersBtn));
        assertTrue(filterScreen.isFinishing());

        // Handing the screen's result back is expected to update the list, map and calendar alike.
        shadowOf(activity).receiveResult(request.intent, shadowOf(filterScreen).getResultCode(), shadowOf(filterScreen).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ultra Trail del Aneto", text(row(0), R.id.competicionTitulo));
        assertEquals(1, map().getMarkers().size());
        assertEquals(1, calendar().getBackgroundForDateTimeMap().size());

        // Reopening the filter screen carries the applied filter, so its checkbox and spinner
        // position come back as they were set.
        click(activity.findViewById(R.id.filterBtn));
        request = shadowOf(activity).getNextStartedActivityForResult();
        filterScreen = Robolectric.buildActivity(FilterOptionsActivity.class, request.intent).setup().get();
        assertTrue(((CheckBox) filterScreen.findViewById(R.id.chkModality)).isChecked());
        assertEquals(19, ((Spinner) filterScreen.findViewById(R.id.spinnerModality)).getSelectedItemPosition());
    }
}
