/*
 * Lets the user edit a competition filter and hands it back to the caller. The screen receives a
 * CompetitionsFilter under FILTER_ID and ticks the checkbox and enables the control for each
 * criterion already set. Picked dates are kept in fromDate and toDate rather than read back from
 * the text fields. Each checkbox enables or disables its own control, and the position checkbox
 * also needs a location saved in the default shared preferences. The apply button builds a new
 * filter from the checked criteria only, returns it with result code FILTER_APPLIED and finishes.
 */
package com.zalroZo.org.competicionesDeportivas.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroZo.org.competicionesDeportivas.R;
import com.zalroZo.org.competicionesDeportivas.Util.CompetitionsFilter;
import com.zalroZo.org.competicionesDeportivas.Util.DialogCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterOptionsActivity extends Activity {

    /**
     * Result code sent with the filter; its value 1 differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the caller can tell an applied filter from a back press.
     */
    public static int FILTER_APPLIED = 1;
    /**
     * Extra key used both for the filter read in getStoredFilter and for the one returned by the
     * apply button.
     */
    public static String FILTER_ID = "MyFilter";
    private CheckBox chkDate, chkCa, chkModality, chkPosition;
    private SeekBar seekBarPosition;
    private TextView selValuePosition;
    private Button applyFiltersBtn;
    private EditText fromDateFilter, toDateFilter;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private CompetitionsFilter filter;
    /**
     * Chosen date bounds, kept apart from the text fields; null means that bound is not applied,
     * and getFilter reads these, never the displayed text.
     */
    private Date fromDate, toDate;
    private Spinner spinnerCa, spinnerModality;
    private LocationManager locationManager;
    private String provider;

    private static final long MIN_TIME = 10000;
    private static final long MIN_DISTANCE = 5;
    /**
     * Formats dates for display only, as day/month/four-digit year; nothing parses the text back
     * into a Date.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The init steps must run before getStoredFilter, which reads and changes the checkboxes,
     * spinners, seek bar and date fields they look up. The init steps leave the spinners, seek bar
     * and date fields disabled, so only restored or checked criteria become editable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_competitions);
        initLocationManager();
        initDateFilter();
        initSpinners();
        initSeekBar();
        initCheckBox();
        initFilterButton();
        getStoredFilter();
    }

    /**
     * Restores the screen from the incoming filter: each non-null criterion ticks its checkbox and
     * enables and fills its control. The FILTER_ID extra must be present, since the first check
     * calls a method on it. Stored spinner values are used as positions while getFilter saves
     * getSelectedItemId, so the two match only if the adapter's ids equal its positions.
     */
    public void getStoredFilter() {
        filter = (CompetitionsFilter) getIntent().getSerializableExtra(FILTER_ID);
        if (filter.getModalidad() != null) {
            chkModality.setChecked(true);
            spinnerModality.setEnabled(chkModality.isChecked());
            spinnerModality.setClickable(chkModality.isChecked());
            spinnerModality.setSelection(filter.getModalidad().intValue());
        }
        if (filter.getcA() != null) {
            chkCa.setChecked(true);
            spinnerCa.setEnabled(chkCa.isChecked());
            spinnerCa.setClickable(chkCa.isChecked());
            spinnerCa.setSelection(filter.getcA().intValue());
        }
        // Either bound alone is enough to re-enable both date fields; a missing bound leaves its
        // field empty.
        if (filter.getInitDate() != null || filter.getEndDate() != null) {
            chkDate.setChecked(true);
            fromDateFilter.setFocusable(true);
            fromDateFilter.setClickable(true);
            fromDateFilter.setEnabled(true);
            toDateFilter.setFocusable(true);
            toDateFilter.setClickable(true);
            toDateFilter.setEnabled(true);
            // keep the stored dates so they are applied again with the filter
            fromDate = filter.getInitDate();
            toDate = filter.getEndDate();
            if (filter.getInitDate() != null)
                fromDateFilter.setText(dateFormatter.format(filter.getInitDate().getTime()));
            if (filter.getEndDate() != null)
                toDateFilter.setText(dateFormatter.format(filter.getEndDate().getTime()));
        }
        if (filter.getKmDistance() != null) {
            chkPosition.setChecked(true);
            seekBarPosition.setEnabled(chkPosition.isChecked());
            seekBarPosition.setClickable(chkPosition.isChecked());
            seekBarPosition.setFocusable(chkPosition.isChecked());
            // The stored distance becomes the seek bar progress, which fires onProgressChanged and
            // refreshes the km label when it differs from the current progress.
            seekBarPosition.setProgress(filter.getKmDistance().intValue());
        }

    }

    private void initFilterButton() {
        applyFiltersBtn = (Button) findViewById(R.id.applyFiltersBtn);
        applyFiltersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the filter rebuilt by getFilter is returned; the caller reads it back from
                // the same FILTER_ID extra.
                Intent intent = new Intent();
                intent.putExtra(FilterOptionsActivity.FILTER_ID, getFilter());
                setResult(FILTER_APPLIED, intent);
                finish();
            }
        });
    }

    /**
     * Builds a fresh filter from the controls instead of editing the incoming one, so a criterion
     * whose checkbox is unticked is never set on the result. For example, with only the position
     * box ticked and the bar at 25, the result carries a distance of 25 and nothing else.
     */
    public CompetitionsFilter getFilter() {

        filter = new CompetitionsFilter();

        if (chkPosition.isChecked()) {
            filter.setKmDistance((long) seekBarPosition.getProgress());
        }
        if (chkCa.isChecked()) {
            filter.setcA(spinnerCa.getSelectedItemId());
        }
        if (chkModality.isChecked()) {
            filter.setModalidad(spinnerModality.getSelectedItemId());
        }
        // A ticked date box with no date picked adds no bound, and each bound is applied on its
        // own, so picking only a start gives an open-ended range.
        if (chkDate.isChecked() && fromDate != null) {
            filter.setInitDate(fromDate);
        }
        if (chkDate.isChecked() && toDate != null) {
            filter.setEndDate(toDate);
        }
        return filter;
    }

    /**
     * The bar starts disabled and unfocusable; only the position checkbox or a restored distance
     * turns it on.
     */
    private void initSeekBar() {
        selValuePosition = (TextView) findViewById(R.id.selValuePosition);
        seekBarPosition = (SeekBar) findViewById(R.id.seekBarPosition);
        seekBarPosition.setClickable(false);
        seekBarPosition.setEnabled(false);
        seekBarPosition.setFocusable(false);
        seekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Shows the value followed by Km, so progress 12 shows 12Km; changes made in code,
                // such as the reset to 0, also update the label.
                selValuePosition.setText(seekBar.getProgress() + "Km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Both spinners start disabled until their checkbox is ticked or getStoredFilter finds a
     * stored value.
     */
    private void initSpinners() {
        spinnerCa = (Spinner) findViewById(R.id.spinnerCa);
        spinnerCa.setEnabled(false);
        spinnerCa.setClickable(false);
        spinnerModality = (Spinner) findViewById(R.id.spinnerModality);
        spinnerModality.setEnabled(false);
        spinnerModality.setClickable(false);
    }

    /**
     * Both date fields start disabled and unfocusable and are filled only through the date picker
     * dialogs, never typed into.
     */
    private void initDateFilter() {
        fromDateFilter = (EditText) findViewById(R.id.fromDateFilter);
        fromDateFilter.setClickable(false);
        fromDateFilter.setEnabled(false);
        fromDateFilter.setFocusable(false);
        toDateFilter = (EditText) findViewById(R.id.toDateFilter);
        toDateFilter.setClickable(false);
        toDateFilter.setEnabled(false);
        toDateFilter.setFocusable(false);
        fromDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // keyboard don't appears
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard only when some view has focus and is attached to a window,
                // since hiding needs that view's window token.
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    inputManager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                // The dialog opens on today's date, not on a date picked before; the picker's
                // zero-based month matches Calendar.MONTH.
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(FilterOptionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The start is the picked day's midnight, so it never compares after an
                        // end picked the same day.
                        newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        // Calendar.set with six fields leaves milliseconds at the current value,
                        // so clearing them makes the start exactly midnight.
                        newDate.set(Calendar.MILLISECOND, 0);
                        fromDateFilter.setText(dateFormatter.format(newDate.getTime()));
                        fromDate = newDate.getTime();
                        // A start after the chosen end drops the end rather than the start, so the
                        // newest pick is kept.
                        if (toDate != null && fromDate.compareTo(toDate) > 0) {
                            Toast.makeText(FilterOptionsActivity.this, R.string.dates_error, Toast.LENGTH_SHORT).show();
                            toDateFilter.setText("");
                            toDate = null;
                        }
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });
        toDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // keyboard don't appears
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    inputManager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                Calendar newCalendar = Calendar.getInstance();
                toDatePickerDialog = new DatePickerDialog(FilterOptionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only the day is set, so hours, minutes and seconds stay at the current
                        // clock time; an end picked on the same day as the start is therefore
                        // later than that start's midnight and compareTo returns a negative value.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        toDateFilter.setText(dateFormatter.format(newDate.getTime()));
                        toDate = newDate.getTime();
                        // Here the end is the new pick, so an end before the start clears the
                        // value just chosen and the start stays.
                        if (fromDate != null && fromDate.compareTo(toDate) > 0) {
                            Toast.makeText(FilterOptionsActivity.this, R.string.dates_error, Toast.LENGTH_SHORT).show();
                            toDateFilter.setText("");
                            toDate = null;
                        }
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.show();
            }
        });
    }

    private void initCheckBox() {
        chkDate = (CheckBox) findViewById(R.id.chkDate);
        // onClick runs after the box has toggled, so isChecked is the new state; unticking also
        // forgets both dates so ticking again starts with empty fields.
        chkDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDateFilter.setFocusable(chkDate.isChecked());
                fromDateFilter.setClickable(chkDate.isChecked());
                fromDateFilter.setEnabled(chkDate.isChecked());
                toDateFilter.setFocusable(chkDate.isChecked());
                toDateFilter.setClickable(chkDate.isChecked());
                toDateFilter.setEnabled(chkDate.isChecked());
                if (!chkDate.isChecked()) {
                    fromDate = null;
                    toDate = null;
                    fromDateFilter.setText(null);
                    toDateFilter.setText(null);
                }
            }
        });
        chkCa = (CheckBox) findViewById(R.id.chkCa);
        chkCa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinnerCa.setEnabled(chkCa.isChecked());
                spinnerCa.setClickable(chkCa.isChecked());
                // Unticking resets the spinner to its first entry, so ticking again starts there;
                // getFilter ignores the spinner while it is unticked.
                if (!chkCa.isChecked())
                    spinnerCa.setSelection(0);
            }
        });
        chkModality = (CheckBox) findViewById(R.id.chkModality);
        chkModality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinnerModality.setEnabled(chkModality.isChecked());
                spinnerModality.setClickable(chkModality.isChecked());
                if (!chkModality.isChecked())
                    spinnerModality.setSelection(0);
            }
        });
        chkPosition = (CheckBox) findViewById(R.id.chkPosition);
        chkPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekBarPosition.setEnabled(chkPosition.isChecked());
                seekBarPosition.setClickable(chkPosition.isChecked());
                seekBarPosition.setFocusable(chkPosition.isChecked());

                // Ticking asks getCurrentPosition to check for a saved location, which may untick
                // the box again; unticking resets the distance to 0.
                if (chkPosition.isChecked()) {
                    getCurrentPosition();
                } else {
                    seekBarPosition.setProgress(0);

                }
            }
        });
    }

    /**
     * Picks the best provider with fine accuracy, no altitude and no cost; with enabledOnly set to
     * true only enabled providers count, so provider may be null when none is on.
     */
    private void initLocationManager() {
        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria locationCritera = new Criteria();
        locationCritera.setAccuracy(Criteria.ACCURACY_FINE);
        locationCritera.setAltitudeRequired(false);
        locationCritera.setCostAllowed(false);
        provider = locationManager.getBestProvider(locationCritera, true);
    }

    /**
     * The position filter needs a location saved under locationString in the default shared
     * preferences; with none, a dialog from DialogCreator is shown and the checkbox and seek bar
     * are switched back off.
     */
    private void getCurrentPosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String location = preferences.getString("locationString", null);
        if (location == null) {
            DialogCreator.createDialogSavePositionActivation(FilterOptionsActivity.this).show();
            chkPosition.setChecked(false);
            seekBarPosition.setEnabled(chkPosition.isChecked());
            seekBarPosition.setClickable(chkPosition.isChecked());
            seekBarPosition.setFocusable(chkPosition.isChecked());
        }
    }


}
