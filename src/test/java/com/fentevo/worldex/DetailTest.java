/*
 * Tests DetailActivity reached as a user would reach it: openDetail opens the delivery list,
 * clicks Details on the Pending row for the AWB and builds DetailActivity from the intent the list
 * started. The test checks the header texts, the box rows, and that Entry Form opens
 * EntryFormActivity already filled in.
 */
package com.fentevo.worldex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fentevo.worldex.Activities.DeliveryList;
import com.fentevo.worldex.Activities.DetailActivity;
import com.fentevo.worldex.Activities.EntryFormActivity;
import com.fentevo.worldex.Fragments.PendingListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentevo.worldex.DeliveryListTest.rows;
import static com.fentevo.worldex.DeliveryListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** The Detail screen of that AWB as the Pending tab's Details button opens it. */
    static DetailActivity openDetail(String awbNo) {
        // Needs TestServer.fresh() and DeliveryListTest.loggedIn() first, because openList fetches
        // the runsheet from the server.
        DeliveryList list = DeliveryListTest.openList();
        for (View row : rows(DeliveryListTest.tab(list, PendingListFragment.class).findViewById(R.id.recPendinglist))) {
            // Rows are matched on their whole AWB label, prefix included.
            if (text(row, R.id.txtPeAwbno).equals("Awbno : " + awbNo)) {
                row.findViewById(R.id.btnPeDetails).performClick();
                // Building from the started intent hands DetailActivity the AWB and runsheet
                // extras the list set.
                return Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            }
        }
        // Reached when the AWB is not in Pending, for instance after it was saved locally.
        throw new AssertionError("not pending: " + awbNo);
    }

    @Test
    public void detailShowsTheShipmentAndEachBoxAndOpensTheFormPrefilled() {
        TestServer.fresh();
        DeliveryListTest.loggedIn();
        DetailActivity detail = openDetail("50010001");
        // android.R.id.content is the activity's content root, so text() can find any of the
        // screen's views under it.
        View screen = detail.findViewById(android.R.id.content);

        assertEquals("Awbno : 50010001", text(screen, R.id.txtDeAwbno));
        assertEquals("Payment Type : COD", text(screen, R.id.txtDeRunsheetNo));
        assertEquals("Consignee : Sunita Rao", text(screen, R.id.txtDeConsignee));
        assertEquals("Address : 12 MG Road, Camp, Pune", text(screen, R.id.txtDeConsineeAdd));
        assertEquals("Phone : 9822000001", text(screen, R.id.txtDePhone));
        assertEquals("Amount : 1450", text(screen, R.id.txtDeAmount));
        // 50010001 has two boxes; their weights show as decimals, 2.0 and 1.5.
        View[] boxes = rows(detail.findViewById(R.id.recDetaillist));
        assertEquals(2, boxes.length);
        assertEquals("1", text(boxes[0], R.id.txtBoxNo));
        assertEquals("2.0", text(boxes[0], R.id.txtBoxWeight));
        assertEquals("2", text(boxes[1], R.id.txtBoxNo));
        assertEquals("1.5", text(boxes[1], R.id.txtBoxWeight));

        // Entry Form finishes this screen and starts the form; built from that intent, the form
        // shows the AWB, consignee and amount without any typing.
        detail.findViewById(R.id.btnDeEntryForm).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EntryFormActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, next).setup().get();
        assertEquals("50010001", ((EditText) form.findViewById(R.id.txtEnAwbno)).getText().toString());
        assertEquals("Sunita Rao", ((EditText) form.findViewById(R.id.txtEnConsignee)).getText().toString());
        assertEquals("1450", ((EditText) form.findViewById(R.id.txtEnCodAmount)).getText().toString());
    }
}
