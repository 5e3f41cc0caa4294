/*
 * Walks the time screen through the Search tab, with saved stations so a search can run. Four
 * times the test opens the screen and picks depart-at, arrive-by, first-train and then last-train,
 * each on 2020-06-02 at minute 30 with the hour stepping from 9. It records the Search tab's label
 * after each pick, and the wheels whenever the screen reopens on an earlier pick. The toolbar
 * button then goes back to "Now", and a search is run. The result header must carry the clock time
 * of that search.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvovia.metromanbj.ui.fragment.ResultFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.fragment.TimeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time screen's five choices, what the Search tab shows after each, and "now" at search time. */
@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    @Test
    public void eachChoiceShowsOnTheSearchTabAndIsOfferedAgain() {
        // Written with commit before the app starts, so launch reads these departure and arrival
        // codes and the later result header names the route as Fuxingmen→Jianguomen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("KEY_SEARCH_DEP_202005", "BJS0001").putString("KEY_SEARCH_ARR_202005", "BJS0004").commit();
        MainActivity activity = TestHost.start();
        View search = TestHost.shown(activity, SearchFragment.class).getView();
        TextView label = search.findViewById(R.id.search_time_text);
        assertEquals("Now", label.getText().toString());

        int[] radios = {R.id.time_dep_radio, R.id.time_arr_radio, R.id.time_first_radio, R.id.time_last_radio};
        List<String> shown = new ArrayList<>();
        // Pass index picks radios[index] with hour 9 + index. For example, pass 1 chooses
        // arrive-by at hour 10, so the label reads "06/02 10:30 Arrive by". Pass 2 then reopens
        // the screen and reads "2020-06-02 10 30" from the wheels. First and last train labels
        // drop the time, though the wheels still hold it.
        for (int index = 0; index < radios.length; index++) {
            View time = open(activity, search);
            // It opens on the choice made before ("now" shows as depart at).
            assertTrue(((RadioButton) time.findViewById(radios[Math.max(index - 1, 0)])).isChecked());
            // The first opening shows the "Now" state, so wheels are read only from the second
            // opening on, where they show the previous pick.
            if (index > 0) {
                shown.add(wheels(time));
            }
            ((RadioButton) time.findViewById(radios[index])).setChecked(true);
            // The day wheel starts on 2020-06-01; the user turns it to 2020-06-02, then the hour and minute.
            ViewGroup picker = time.findViewById(R.id.time_picker);
            ((NumberPicker) picker.getChildAt(0)).setValue(1);
            ((NumberPicker) picker.getChildAt(1)).setValue(9 + index);
            ((NumberPicker) picker.getChildAt(2)).setValue(30);
            time.findViewById(R.id.time_done).performClick();
            // Runs the posted fragment work so the Search tab's label has been updated before it
            // is read.
            TestHost.idle();
            shown.add(label.getText().toString());
        }
        // The last-train wheels are never read: this opening goes straight to the toolbar button,
        // which returns the label to "Now".
        open(activity, search).findViewById(R.id.toolbar_button).performClick();
        TestHost.idle();
        shown.add(label.getText().toString());

        assertEquals(Arrays.asList("06/02 09:30 Depart at", "2020-06-02 09 30", "06/02 10:30 Arrive by",
                "2020-06-02 10 30", "06/02 First train", "2020-06-02 11 30", "06/02 Last train", "Now"), shown);

        // "Now" takes the time of the search itself.
        String before = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        // The minute is taken both before and after the click, so a minute rolling over during the
        // search still matches one of the two expected headers.
        search.findViewById(R.id.search_search).performClick();
        TestHost.idle();
        String header = Rows.text(TestHost.shown(activity, ResultFragment.class).getView().findViewById(R.id.toolbar_title));
        String after = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        assertTrue(header, Arrays.asList("Fuxingmen→Jianguomen\n" + before + " Depart at",
                "Fuxingmen→Jianguomen\n" + after + " Depart at").contains(header));
    }

    private static View open(MainActivity activity, View search) {
        // Idling runs the fragment transaction the tap starts, so the time fragment is visible
        // when it is searched for.
        search.findViewById(R.id.search_time).performClick();
        TestHost.idle();
        return TestHost.shown(activity, TimeFragment.class).getView();
    }

    /** The day, hour and minute the wheels show. */
    private static String wheels(View time) {
        ViewGroup picker = time.findViewById(R.id.time_picker);
        List<String> values = new ArrayList<>();
        for (int index = 0; index < 3; index++) {
            NumberPicker wheel = (NumberPicker) picker.getChildAt(index);
            // Indexes the displayed strings by the wheel's value, which holds only while each
            // wheel's minimum value is 0. The three strings are joined with spaces, such as
            // "2020-06-02 09 30".
            values.add(wheel.getDisplayedValues()[wheel.getValue()]);
        }
        return String.join(" ", values);
    }
}
