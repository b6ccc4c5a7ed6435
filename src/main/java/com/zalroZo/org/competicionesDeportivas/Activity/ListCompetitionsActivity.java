/*
 * Shows the sports competitions of one discipline in three interchangeable views: a scrolling
 * list, a calendar with the competition days highlighted, and a map with one marker per
 * competition. On creation it builds the views, then loads the competitions, either from JSON
 * cached in shared preferences when there is no network or from a background download that
 * refreshes that cache. completeCompetitionsList holds every loaded competition and
 * filteredCompetitionsList holds what the views show. updateComponents is the single place that
 * redraws all three views from that state. Search text and the filter screen's result both feed a
 * shared CompetitionsFilter that is reapplied through updateComponents.
 */
package com.zalroZo.org.competicionesDeportivas.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;
import com.zalroZo.org.competicionesDeportivas.Listener.HidingScrollListener;
import com.zalroZo.org.competicionesDeportivas.R;
import com.zalroZo.org.competicionesDeportivas.RecyclerView.Competitions.RecyclerAdapterCompetition;
import com.zalroZo.org.competicionesDeportivas.Util.CompetitionsFilter;
import com.zalroZo.org.competicionesDeportivas.Util.DialogCreator;
import com.zalroZo.org.competicionesDeportivas.Util.JsonParser;
import com.zalroZo.org.competicionesDeportivas.Util.Utils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListCompetitionsActivity extends AppCompatActivity  {

    public static SparseArray<Bitmap> sPhotoCache = new SparseArray<Bitmap>(4);
    /**
     * Prefix of the preference key for cached JSON; the discipline id is appended after an
     * underscore, so discipline 3 is stored under "JSON_COMPETICIONES_3".
     */
    public static String JSON_COMPETICIONES_ID = "JSON_COMPETICIONES";
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    JsonParser jsonParser = new JsonParser();
    /**
     * Discipline whose competitions are loaded; it is part of both the cache key and the download
     * query.
     */
    private Long idDisciplina;

    /* Componentes Layout */
    private FloatingActionButton listBtn;
    private FloatingActionButton calendarBtn;
    private FloatingActionButton mapBtn;
    private FloatingActionsMenu fabButtonMenu;
    private FloatingActionButton filterBtn;

    /* Componentes mapa */
    private GoogleMap competitionsMap;
    private LinearLayout mapsCompetitionsView;
    private MapFragment competitionsMapFragment;

    /* Componentes calendario */
    private CaldroidFragment caldroidFragment;
    private LinearLayout calendarCompetitionsView;
    /**
     * Dates coloured on the calendar by the last redraw, kept so a new filter can clear exactly
     * those days.
     */
    private ArrayList<Date> lastSelectedDates = new ArrayList<Date>();

    /* Componentes listado */
    private RecyclerView recyclerCompetitionsView;

    /* Componentes de datos y filtro */
    private List<Competition> completeCompetitionsList;
    /**
     * Subset of completeCompetitionsList currently on screen; it stays null until the first
     * updateComponents call after data loads.
     */
    private List<Competition> filteredCompetitionsList;
    /**
     * Filter shared by the search box and the filter screen; it is null until one of them first
     * needs it.
     */
    private CompetitionsFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_competitions);

        // When the launching intent carries no discipline id, discipline 1 is used.
        idDisciplina = this.getIntent().getLongExtra("idDisciplina",1L);

        initFabButton();
        initRecyclerView();
        initCalendar();
        initMap();
        initFilterBtn();
        // Loading comes last because the offline path calls updateComponents at once, and that
        // needs the map, calendar fragment and list already set up.
        getCompetitionsList();
    }

    private void initMap() {

        mapsCompetitionsView = (LinearLayout) findViewById(R.id.mapsCompetitionsView);

        competitionsMapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.competitionsMap);
        competitionsMap = competitionsMapFragment.getMap();

        // Coordinates are stored as the raw long bits of a double; a missing key gives 0 bits,
        // which decode to 0.0.
        double latitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("myLat",0));
        double longitude = Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("myLong",0));

        // A value of exactly 0 counts as "not stored" and is replaced by a fixed default, so a
        // real coordinate of 0 also falls back.
        if(latitude == 0)
            latitude = 40.3852726;
        if(longitude == 0)
            longitude = -3.2798855;

        // The caller may pass a zoom level; without one 6.25 is used.
        float zoom = this.getIntent().getFloatExtra("zoom",6.25f);


        LatLng position= new LatLng(latitude, longitude);

        competitionsMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }


    private void initFilterBtn() {
        filterBtn = (FloatingActionButton) findViewById(R.id.filterBtn);

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ListCompetitionsActivity.this, FilterOptionsActivity.class);
                // The filter screen always receives a filter to edit, a fresh one when none exists
                // yet, so it can start from the current settings.
                intent.putExtra(FilterOptionsActivity.FILTER_ID, filter != null ? filter : new CompetitionsFilter());
                // The result is handled in onActivityResult, which checks only the result code,
                // not this request code.
                startActivityForResult(intent, 1);
                fabButtonMenu.collapse();
            }
        });
    }

    private void getCompetitionsList() {
        String json = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(JSON_COMPETICIONES_ID + "_" +idDisciplina,"");

        // Offline, cached JSON is shown if present, and the dialog is told whether anything could
        // be shown.
        if(!Utils.isNetworkStatusAvialable(getApplicationContext())){
            boolean isDataStored = false;
            if(json != null && !json.equals("")){
                isDataStored = true;
                this.completeCompetitionsList = jsonParser.jsonToCompeticiones(json);
                updateComponents(null);
            }
            DialogCreator.createAlertConnectionDialog(this,isDataStored).show();

        }else{
            // Online, the download runs off the main thread, and its result is cached and
            // displayed in onPostExecute.
            new CompeticionesAsyncTask().execute("http://competitions-api.example/rest/eventos/get?idDisciplina="+idDisciplina);
        }
    }

    public void initCalendar(){
        calendarCompetitionsView = (LinearLayout) findViewById(R.id.calendarCompetitionsView);
        caldroidFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while Caldroid counts from 1, so March (2) is passed as 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultCompeticionesDeportivas);

        caldroidFragment.setArguments(args);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Tapping a day opens a dialog listing that day's filtered competitions; long
                // presses and month changes are ignored.
                setCompetitionsListForDate(date);
            }

            @Override
            public void onChangeMonth(int month, int year) {}

            @Override
            public void onLongClickDate(Date date, View view) {}

            @Override
            public void onCaldroidViewCreated() {}

        };

        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Lists titles of filtered competitions falling on the given day; nothing is shown when none
     * match.
     */
    private void setCompetitionsListForDate(Date fecha){
        StringBuilder listadoCompeticiones = new StringBuilder();
        // Before any data has loaded the list is null and no day has competitions.
        for(int i = 0; filteredCompetitionsList != null && i < filteredCompetitionsList.size();i++){
            Competition competicionSel = filteredCompetitionsList.get(i);
            Calendar calComp = Calendar.getInstance();
            calComp.setTime(competicionSel.getFecha());
            // The competition time is cut to midnight so competitions at any hour match the day;
            // the match holds only when fecha itself is exactly that midnight.
            calComp.set(Calendar.HOUR_OF_DAY, 0);
            calComp.set(Calendar.MINUTE,0);
            calComp.set(Calendar.SECOND,0);
            calComp.set(Calendar.MILLISECOND,0);
            if(calComp.getTime().compareTo(fecha) == 0){
                // Each match adds one line, so two matches give "-A\n-B\n".
                listadoCompeticiones.append("-" + competicionSel.getTitulo() + "\n");
            }
        }
        String listado = listadoCompeticiones.toString();
        if(!listado.equals("")){
            DialogCreator.createDialogCompetitionsList(this,listado,fecha).show();
        }

    }

    /**
     * Wires three buttons that switch between mutually exclusive map, calendar and list views; the
     * button for the current view is hidden.
     */
    private void initFabButton() {

        fabButtonMenu = (FloatingActionsMenu) findViewById(R.id.fabButtonMenu);

        mapBtn = (FloatingActionButton) findViewById(R.id.mapBtn);
        calendarBtn = (FloatingActionButton) findViewById(R.id.calendarBtn);
        listBtn = (FloatingActionButton) findViewById(R.id.listBtn);

        // The list is the starting view, so its own button is hidden at first.
        listBtn.setVisibility(View.GONE);

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapsCompetitionsView.setVisibility(View.VISIBLE);
                calendarCompetitionsView.setVisibility(View.INVISIBLE);
                recyclerCompetitionsView.setVisibility(View.INVISIBLE);
                mapBtn.setVisibility(View.GONE);
                calendarBtn.setVisibility(View.VISIBLE);
                listBtn.setVisibility(View.VISIBLE);
                fabButtonMenu.collapse();
                // The action bar, which carries the search box, is hidden in the map and calendar
                // views and shown again only in the list view.
                getSupportActionBar().hide();
            }
        });

        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapsCompetitionsView.setVisibility(View.INVISIBLE);
                calendarCompetitionsView.setVisibility(View.VISIBLE);
                recyclerCompetitionsView.setVisibility(View.INVISIBLE);
                mapBtn.setVisibility(View.VISIBLE);
                calendarBtn.setVisibility(View.GONE);
                listBtn.setVisibility(View.VISIBLE);
                fabButtonMenu.collapse();
                getSupportActionBar().hide();
            }
        });

        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapsCompetitionsView.setVisibility(View.INVISIBLE);
                calendarCompetitionsView.setVisibility(View.INVISIBLE);
                recyclerCompetitionsView.setVisibility(View.VISIBLE);
                mapBtn.setVisibility(View.VISIBLE);
                calendarBtn.setVisibility(View.VISIBLE);
                listBtn.setVisibility(View.GONE);
                fabButtonMenu.collapse();
                getSupportActionBar().show();
            }
        });
    }

    private void initRecyclerView() {
        recyclerCompetitionsView = (RecyclerView) findViewById(R.id.recyclerCompetitionsView);
        recyclerCompetitionsView.setLayoutManager(new LinearLayoutManager(this));
        recyclerCompetitionsView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                // Hiding slides the menu down by its height plus bottom margin so it leaves the
                // screen entirely, for example 200 + 16 = 216 pixels.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabButtonMenu.getLayoutParams();

                int fabBottomMargin = layoutParams.bottomMargin;
                fabButtonMenu.animate().translationY(fabButtonMenu.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onShow() {
                // Showing returns the menu to its laid-out position.
                fabButtonMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        });
    }


    /**
     * Redraws the calendar highlights, map markers and list from completeCompetitionsList,
     * filtered when a filter is given.
     */
    private void updateComponents(CompetitionsFilter filter){

        // A filter is applied only once data has loaded; before that nothing changes. The
        // null-filter path, used after loading, does not clear earlier markers or highlighted dates.
        if(this.completeCompetitionsList == null)
            return;
        // Filtering needs a previous redraw (filteredCompetitionsList set); it then removes all
        // markers and clears the days highlighted last time before drawing the new subset.
        if(filter != null && filteredCompetitionsList != null){
            filteredCompetitionsList = filter.applyFilter(this.completeCompetitionsList,getApplicationContext());
            this.competitionsMap.clear();
            caldroidFragment.clearBackgroundDrawableForDates(lastSelectedDates);
            caldroidFragment.clearTextColorForDates(lastSelectedDates);
            caldroidFragment.refreshView();
            lastSelectedDates = new ArrayList<>();
        }else{
            filteredCompetitionsList = this.completeCompetitionsList;
        }

        for(int i = 0; i < filteredCompetitionsList.size();i++){
            Competition competitionSel = filteredCompetitionsList.get(i);
            // Dates are recorded as they are coloured so the next filtered redraw can clear them.
            lastSelectedDates.add(competitionSel.getFecha());
            caldroidFragment.setTextColorForDate(R.color.color_white, competitionSel.getFecha());
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.color_primary)), competitionSel.getFecha());

            // The location must be text of the form "latitude,longitude"; "40.1,-3.5" becomes
            // LatLng(40.1, -3.5). Text without a comma or with non-numeric parts throws here.
            String[] competitionCoordinates = competitionSel.getLocalidadGmaps().split(",");

            LatLng latLng = new LatLng(Double.parseDouble(competitionCoordinates[0]),Double.parseDouble(competitionCoordinates[1]));
            competitionsMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(competitionSel.getTitulo()));
        }

        caldroidFragment.refreshView();
        RecyclerAdapterCompetition recyclerAdapter = new RecyclerAdapterCompetition(filteredCompetitionsList);
        // A fresh adapter replaces the old one; passing false lets RecyclerView keep its existing
        // item views for reuse.
        recyclerCompetitionsView.swapAdapter(recyclerAdapter,false);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_competitions_list, menu);

        final MenuItem menuSearchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menuSearchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                menuSearchItem.collapseActionView();
                // Returning false keeps the SearchView's default handling, which sends the query
                // to the searchable activity; here it collapses the search field and hides the
                // keyboard.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing is not filtered live; only clearing the text reapplies the filter with
                // empty search text, so the earlier search no longer narrows the list.
                if(newText.equals("")){
                    if(filter == null){
                        filter = new CompetitionsFilter();
                    }
                    filter.setFilterText(newText);
                    updateComponents(filter);
                }
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A submitted search arrives as ACTION_SEARCH; its query replaces the filter text while
        // keeping the filter's other settings.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
            if(filter == null){
                filter = new CompetitionsFilter();
            }
            filter.setFilterText(intent.getStringExtra(SearchManager.QUERY));
            updateComponents(filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an explicit "filter applied" result replaces the filter; any other result, such as
        // backing out, leaves the current filter and views unchanged.
        if (resultCode == FilterOptionsActivity.FILTER_APPLIED){
            filter = (CompetitionsFilter) data.getSerializableExtra(FilterOptionsActivity.FILTER_ID);
            updateComponents(filter);
        }
    }

    /**
     * Downloads the competitions JSON from the URL passed to execute, caches it per discipline,
     * and shows it.
     */
    private class CompeticionesAsyncTask extends AsyncTask<String,Integer,String> {
        /**
         * The field initialiser runs when the task is created on the main thread, so the progress
         * bar is looked up from the activity's layout then.
         */
        private ProgressBar progressBar = (ProgressBar) findViewById(R.id.marker_progress);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Progress values are published, but onProgressUpdate only calls the superclass, so
            // they change nothing on screen.
            publishProgress(25);
            String jsonCompeticiones = jsonParser.getJSONFromUrl(params[0]);
            publishProgress(50);
            return jsonCompeticiones;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The downloaded text is cached under the same per-discipline key that the offline
            // path reads; commit writes it synchronously before the list is parsed.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString(JSON_COMPETICIONES_ID + "_" + idDisciplina, result)
                    .commit();

            completeCompetitionsList = jsonParser.jsonToCompeticiones(result);
            // A null filter shows every loaded competition, which also sets
            // filteredCompetitionsList so later filters take the clearing path.
            updateComponents(null);

            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
