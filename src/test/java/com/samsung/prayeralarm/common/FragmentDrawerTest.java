/*
 * Drives MainActivity's navigation drawer under Robolectric. Each test launches the activity,
 * opens the drawer without animation and taps rows of its RecyclerView, then works the dialogs
 * those taps show. It checks the saved preferences, the row summaries, and the times and alarms
 * that follow once the drawer closes. The last test calls the drawer fragment's setTimeString
 * directly to pin how it subtracts a reminder lead time.
 */
package com.samsung.prayeralarm.common;

import com.samsung.prayeralarm.Alarms;
import com.samsung.prayeralarm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.samsung.prayeralarm.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {

    SharedPreferences prefs;
    /**
     * These fields are assigned by launchAndOpenDrawer, so a test may read them only after calling
     * it.
     */
    MainActivity activity;
    DrawerLayout drawer;
    RecyclerView list;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Storing cron as 1 marks first-launch setup as done. MainActivity then adds no midnight
        // alarm, which keeps the alarm counts below down to reminders alone.
        prefs.edit().putInt("pref_key_cron", 1).commit();
    }

    void launchAndOpenDrawer() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open as soon as the call
        // returns.
        drawer.openDrawer(GravityCompat.START, false);
        list = (RecyclerView) activity.findViewById(R.id.drawerList);
    }

    String rowText(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; this
        // helper does not check for that.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    AlertDialog tapRow(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getLatestDialog gives the dialog shown most recently anywhere in the app, so it must be
        // read right after the tap, before any other dialog opens.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsSettingsWithTheirCurrentSummaries() {
        // Codes 1, 4 and 2 show as Hanafi, Umm al-Qura and One-Seventh in the summaries asserted
        // below.
        prefs.edit().putInt("pref_key_juristic_method", 1).putInt("pref_key_calculation_method", 4)
                .putInt("pref_key_high_latitude_method", 2).commit();
        launchAndOpenDrawer();
        Resources res = activity.getResources();
        String[] titles = res.getStringArray(R.array.nav_drawer_titles);
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++)
            assertEquals(titles[i], rowText(i, R.id.title));
        // With no city stored, the first row shows the default city.
        assertEquals("Dhaka, Bangladesh", rowText(0, R.id.summary));
        assertEquals("Hanafi", rowText(1, R.id.summary));
        assertEquals("Umm al-Qura University, Mecca", rowText(2, R.id.summary));
        assertEquals("One-Seventh of the Night", rowText(3, R.id.summary));
        // The fifth row keeps its fixed summary from resources; only the first four show stored
        // choices.
        assertEquals(res.getStringArray(R.array.nav_drawer_summaries)[4], rowText(4, R.id.summary));
    }

    @Test
    public void choosingACitySavesItAndClosingTheDrawerRedrawsAndRearms() {
        prefs.edit().putBoolean("pref_key_start_reminder_dhuhr", true).putBoolean("pref_key_end_reminder_asr", true).commit();
        launchAndOpenDrawer();
        AlertDialog dialog = tapRow(0);
        // With nothing stored, the city list checks entry 6, the default Dhaka; entry 14 is
        // London.
        assertEquals(6, dialog.getListView().getCheckedItemPosition());
        // Clicking an entry directly both saves the city and dismisses the dialog, with no OK
        // step.
        dialog.getListView().performItemClick(null, 14, 14);

        assertFalse(dialog.isShowing());
        assertEquals(14, prefs.getInt("pref_key_city", 0));
        assertEquals("London, United Kingdom", rowText(0, R.id.summary));
        // Choosing a city only saves it and relabels the row. Alarms are rescheduled when the
        // drawer closes, so none exist yet.
        assertEquals(0, Alarms.count());

        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals("London", ((TextView) activity.findViewById(R.id.cityName)).getText().toString());
        // London uses zone 0 and its coordinates, with default codes 3, 0 and 0.
        MainActivityTest.assertShowsTimes(activity, MainActivityTest.expectedTimes(
                MainActivity.selectedDateCal, 0, 51.5074, -0.1278, 3, 0, 0));
        // Both stored reminders, one start and one end, are armed for the new city, and they are
        // the only alarms.
        assertNotNull(Alarms.find(Common.PrayerName.DHUHR.ordinal()));
        assertNotNull(Alarms.find(Common.PrayerName.ASR_END.ordinal()));
        assertEquals(2, Alarms.count());
    }

    @Test
    public void methodDialogsSaveTheirChoiceAndCancelChangesNothing() {
        launchAndOpenDrawer();
        String dhuhrBefore = ((TextView) activity.findViewById(R.id.AsrTime)).getText().toString();

        AlertDialog dialog = tapRow(1);
        // With nothing stored, the juristic dialog checks entry 0, Shafii.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Cancel leaves the preference unset rather than writing the current value.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(prefs.contains("pref_key_juristic_method"));
        assertEquals("Shafii", rowText(1, R.id.summary));

        // Each pick saves its code and relabels its row before the next dialog is opened.
        tapRow(2).getListView().performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt("pref_key_calculation_method", 0));
        assertEquals("Islamic Society of North America", rowText(2, R.id.summary));
        tapRow(3).getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getInt("pref_key_high_latitude_method", 0));
        assertEquals("Middle of the Night", rowText(3, R.id.summary));
        tapRow(1).getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getInt("pref_key_juristic_method", 0));
        assertEquals("Hanafi", rowText(1, R.id.summary));

        drawer.closeDrawer(GravityCompat.START, false);
        MainActivityTest.assertShowsTimes(activity, MainActivityTest.expectedTimes(
                MainActivity.selectedDateCal, 6, 23.8103, 90.4125, 2, 1, 1));
        // Hanafi moves Asr later, so the Asr text read before the changes must differ.
        assertFalse(dhuhrBefore.equals(((TextView) activity.findViewById(R.id.AsrTime)).getText().toString()));
    }

    @Test
    public void closingWithoutAChangeLeavesAllAsItWas() {
        prefs.edit().putBoolean("pref_key_start_reminder_dhuhr", true).commit();
        launchAndOpenDrawer();
        ((TextView) activity.findViewById(R.id.FazrTime)).setText("untouched");
        tapRow(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals("untouched", ((TextView) activity.findViewById(R.id.FazrTime)).getText().toString());
        // The Dhuhr start reminder stays unarmed, because closing after a cancelled dialog does
        // nothing.
        assertNull(Alarms.find(Common.PrayerName.DHUHR.ordinal()));
    }

    @Test
    public void aboutShowsDisclaimerAndFeedbackOpensAChooser() {
        launchAndOpenDrawer();
        AlertDialog dialog = tapRow(4);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.disclaimer),
                ((TextView) dialog.findViewById(R.id.text_disclaimer)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.text_disclaimer1));
        // The negative button, labelled OK, only dismisses; the positive button starts the
        // feedback share.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the chooser started by the click is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Prayer Alarm", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Feedback 1.0", share.getStringExtra(Intent.EXTRA_TEXT));
        // Checks that there is one recipient, not its value.
        assertEquals(1, share.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void endReminderTimesStepBackByTheLeadTime() {
        launchAndOpenDrawer();
        FragmentDrawer fragment = (FragmentDrawer) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // Lead time 10 comes off both times: 05:44 AM becomes 05:34 AM, and 01:05 PM becomes 00:55
        // PM, because hour 01 drops to 00 instead of wrapping to 12.
        fragment.setTimeString("05:44 AM", "01:05 PM", 10);
        assertEquals("05:34 AM", fragment.timeToday);
        assertEquals("00:55 PM", fragment.timeTomorrow); // AlarmService reads hour 00 PM as 12 noon
        // Going below minute 0 of hour 12 wraps to hour 11 and swaps AM and PM. So 12:05 AM gives
        // 11:55 PM, and 12:08 PM gives 11:58 AM.
        fragment.setTimeString("12:05 AM", "12:08 PM", 10);
        assertEquals("11:55 PM", fragment.timeToday);
        assertEquals("11:58 AM", fragment.timeTomorrow);
        // When the minutes stay non-negative the hour is untouched: 12:30 AM gives 12:20 AM, and
        // 12:10 PM gives 12:00 PM.
        fragment.setTimeString("12:30 AM", "12:10 PM", 10);
        assertEquals("12:20 AM", fragment.timeToday);
        assertEquals("12:00 PM", fragment.timeTomorrow);
    }
}
