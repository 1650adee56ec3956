/*
 * Checks SearchActivity as opened from the pickup form, for the client field and for the pin code
 * field. search clicks a form field, takes the intent the form started for a result, and builds
 * SearchActivity from that intent. shown types text into the search box, waits for the answer and
 * for an adapter, and reads the adapter's items back as strings. Clients come from the local table
 * seeded by mastersSeeded. Pin codes come from the server for the destination code carried as
 * DEST.
 */
package com.fentevo.worldex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentevo.worldex.Activities.PickupActivity;
import com.fentevo.worldex.Activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fentevo.worldex.PickupBookingTest.answered;
import static com.fentevo.worldex.PickupBookingTest.edit;
import static com.fentevo.worldex.PickupBookingTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * From the pickup form: typing filters clients by code or name from the local table, or lists
     * the server's pin codes of the chosen destination by prefix; a tap returns the choice.
     */
    @Test
    public void typingFiltersAndTapReturnsChoice() {
        loggedIn("WX101");
        PickupBookingTest.mastersSeeded();
        PickupActivity form = Robolectric.buildActivity(PickupActivity.class).setup().get();

        SearchActivity clients = search(form, R.id.txtClient);
        // Lowercase c00 matches the codes C001 to C003 and PHARMA matches a client name, which
        // shows that matching ignores case and covers both codes and names.
        assertEquals(Arrays.asList("Apex Traders : C001", "Bharat Textiles : C002", "Coastal Pharma : C003"), shown(clients, "c00"));
        assertEquals(Arrays.asList("Coastal Pharma : C003"), shown(clients, "PHARMA"));
        ((ListView) clients.findViewById(R.id.listview_destination)).performItemClick(null, 0, 0);
        assertTrue(clients.isFinishing());
        Intent result = shadowOf(clients).getResultIntent();
        assertEquals("Success", result.getStringExtra("Result"));
        assertEquals("Coastal Pharma : C003", result.getStringExtra("data"));

        // The destination has to be filled in before the pin search opens, because the code after
        // the colon, PNQ, is passed on as DEST.
        edit(form, R.id.txtDestination).setText("Pune : PNQ");
        SearchActivity pins = search(form, R.id.txtPincode);
        assertEquals("PNQ", pins.getIntent().getStringExtra("DEST"));
        assertEquals(Arrays.asList("411001", "411014", "411057"), shown(pins, "411"));
        // 41101 narrows the three 411 pins down to 411014 alone, because 411001 and 411057 differ
        // in their fifth digit, which shows that pins are matched by prefix.
        assertEquals(Arrays.asList("411014"), shown(pins, "41101"));
        ((ListView) pins.findViewById(R.id.listview_destination)).performItemClick(null, 0, 0);
        assertEquals("411014", shadowOf(pins).getResultIntent().getStringExtra("data"));
    }

    /** An answer with no pins after one with some leaves no rows, and the list still lays out. */
    @Test
    public void answerWithoutPinsEmptiesTheList() {
        loggedIn("WX101");
        PickupBookingTest.mastersSeeded();
        PickupActivity form = Robolectric.buildActivity(PickupActivity.class).setup().get();
        edit(form, R.id.txtDestination).setText("Pune : PNQ");
        SearchActivity pins = search(form, R.id.txtPincode);
        assertEquals(3, shown(pins, "411").size());

        // 419 yields no pins after a reply that had three, so the adapter must report zero items
        // rather than keep the previous ones.
        assertEquals(0, shown(pins, "419").size());
        ListView list = pins.findViewById(R.id.listview_destination);
        // Changing the touch mode makes the ListView lay out again, so getChildCount reflects the
        // emptied adapter instead of rows left from the earlier layout.
        list.onTouchModeChanged(true); // a first touch lays out the rows again
        assertEquals(0, list.getChildCount());
    }

    private static SearchActivity search(Activity form, int fieldId) {
        form.findViewById(fieldId).performClick();
        // The form starts the search for a result, so the request is read from the for-result
        // queue rather than the plain start queue.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchActivity.class, request).setup().get();
    }

    private static List<String> shown(SearchActivity search, String typed) {
        EditText field = edit(search, R.id.edit_search);
        field.setText(typed);
        ListView list = search.findViewById(R.id.listview_destination);
        // The wait covers both the server's answer and the list having an adapter, since the items
        // are read from that adapter.
        TestServer.waitFor(() -> answered() && list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // toString gives the row text as displayed, for example Coastal Pharma : C003.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }
}
