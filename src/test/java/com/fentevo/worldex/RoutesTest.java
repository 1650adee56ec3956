/*
 * Checks RoutesActivity against the stub server in four situations: the route list with its count,
 * a card's client list toggled by taps, the offline view with Refresh, and a user with no routes.
 * Each test logs in through PickupBookingTest's helpers. Before reading any view, each test waits
 * through TestServer.waitFor until answered() holds. The route and client values come from the
 * stub's data for WX101, and WX999 has no routes.
 */
package com.fentevo.worldex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentevo.worldex.Activities.RoutesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fentevo.worldex.PickupBookingTest.answered;
import static com.fentevo.worldex.PickupBookingTest.loggedIn;
import static com.fentevo.worldex.PickupBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /** Dashboard → Routes: the user's routes with their count; a tap shows a route's clients, another hides them. */
    @Test
    public void routesListedWithCountAndTapShowsClients() {
        loggedIn("WX101");
        RoutesActivity routes = PickupBookingTest.openFromDashboard(R.id.btnRoutes, RoutesActivity.class);
        RecyclerView list = routes.findViewById(R.id.rvTotalRoutes);
        // Both conditions are needed, because the reply can arrive before the RecyclerView has
        // laid out its two children.
        TestServer.waitFor(() -> answered() && list.getChildCount() == 2);

        assertEquals("Total Routes : 2", text(routes, R.id.txtTotalRoutes));
        // Index 1 is the second route, so its serial number reads 2.
        View card = list.getChildAt(1);
        assertEquals("2", text(card, R.id.txtSNo));
        assertEquals("Baner - Hinjewadi", text(card, R.id.txtRouteName));
        View clients = card.findViewById(R.id.llClientNames);
        // The client list starts hidden, and each click on the card toggles it, so the second
        // click returns it to GONE.
        assertEquals(View.GONE, clients.getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, clients.getVisibility());
        // A newline follows every client name, including the last one, so the text ends with a
        // newline.
        assertEquals("Coastal Pharma\nApex Traders\nBharat Textiles\n", text(card, R.id.txtClientNames));
        card.performClick();
        assertEquals(View.GONE, clients.getVisibility());
    }

    /** Offline: the no-internet view; once connected, Refresh loads the routes. */
    @Test
    public void refreshLoadsRoutesOnceOnline() {
        loggedIn("WX101");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved here so it can be restored after the offline part;
        // setting it to null makes the app see no active connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The activity is built directly rather than from the dashboard, so its start-up
        // connectivity check runs while the device is offline.
        RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, routes.findViewById(R.id.llNoInternet).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.rvTotalRoutes).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Refresh runs again now that the device is online, and the test expects it to load both
        // routes and hide the no-internet view.
        routes.findViewById(R.id.btnRefresh).performClick();
        RecyclerView list = routes.findViewById(R.id.rvTotalRoutes);
        TestServer.waitFor(() -> answered() && list.getChildCount() == 2);
        assertEquals("Total Routes : 2", text(routes, R.id.txtTotalRoutes));
        assertEquals(View.GONE, routes.findViewById(R.id.llNoInternet).getVisibility());
    }

    /** A user with no routes gets the no-records view. */
    @Test
    public void noRoutesShowsNoRecords() {
        loggedIn("WX999");
        RoutesActivity routes = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        // The test waits only for the server's answer, since no rows are expected to appear.
        TestServer.waitFor(PickupBookingTest::answered);
        assertEquals("No records found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, routes.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.rvTotalRoutes).getVisibility());
    }
}
