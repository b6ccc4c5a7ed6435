/*
 * Drives the filter screen under Robolectric, started with an empty CompetitionsFilter under
 * FILTER_ID. The tests click fields and checkboxes and pick dates through the real
 * DatePickerDialog. They then inspect toasts, dialogs, views and the screen's own filter.
 */
package com.zalroZo.org.competicionesDeportivas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalroZo.org.competicionesDeportivas.Activity.FilterOptionsActivity;
import com.zalroZo.org.competicionesDeportivas.Util.CompetitionsFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterOptionsActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and respond
     * to clicks.
     */
    static FilterOptionsActivity startFilterScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterOptionsActivity.class)
                .putExtra(FilterOptionsActivity.FILTER_ID, new CompetitionsFilter());
        return Robolectric.buildActivity(FilterOptionsActivity.class, intent).setup().get();
    }

    /**
     * Clicking the field opens the picker, and the month is zero-based as DatePickerDialog
     * expects. Idling the main looper lets the posted button handling set the date before the
     * caller checks it.
     */
    private static void pickDate(FilterOptionsActivity screen, int fieldId, int year, int month, int day) {
        screen.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        FilterOptionsActivity screen = startFilterScreen();
        screen.findViewById(R.id.chkDate).performClick();

        // Month 4 is May, shown as 01/05/2027. The end date, month 3, is 1 April, a month earlier.
        pickDate(screen, R.id.fromDateFilter, 2027, 4, 1);
        pickDate(screen, R.id.toDateFilter, 2027, 3, 1);

        assertEquals(screen.getString(R.string.dates_error), ShadowToast.getTextOfLatestToast());
        assertEquals("01/05/2027", ((TextView) screen.findViewById(R.id.fromDateFilter)).getText().toString());
        // The refused end leaves its field empty and the filter's end date null, while the start
        // date stays.
        assertEquals("", ((TextView) screen.findViewById(R.id.toDateFilter)).getText().toString());
        assertNotNull(screen.getFilter().getInitDate());
        assertNull(screen.getFilter().getEndDate());
    }

    @Test
    public void distanceWithoutASavedPositionAsksForItAndUnchecks() {
        FilterOptionsActivity screen = startFilterScreen();
        CheckBox chkPosition = screen.findViewById(R.id.chkPosition);

        // Robolectric begins each test with empty preferences, so no saved position exists when
        // the distance box is ticked.
        chkPosition.performClick();

        assertEquals(screen.getString(R.string.please_set_your_position), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(chkPosition.isChecked());
        assertFalse(screen.findViewById(R.id.seekBarPosition).isEnabled());
    }
}
