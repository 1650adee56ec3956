/*
 * Checks the signature pad on SignatureActivity. A stroke drawn on the pad comes back to the
 * delivery form as PNG bytes, which the form displays and sends to the server. setUp gives each
 * test a fresh stub server and a login through DeliveryFormTest. stroke finds the pad's drawing
 * view and feeds it a down event, two moves and an up event. drawnPath redraws that view onto a
 * recording canvas and reads back the last path painted. The returned image and the sent image are
 * each decoded and compared by size with the drawing view.
 */
package com.fentevo.worldex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevo.worldex.Activities.DeliveryFormActivity;
import com.fentevo.worldex.Activities.SignatureActivity;
import com.fentevo.worldex.stub.CourierServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * The first test keeps this server so it can read the shipment the form sent.
     */
    private CourierServer server;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        DeliveryFormTest.login();
    }

    /** A signature drawn on the pad comes back as PNG bytes, which the delivery form shows and sends. */
    @Test
    public void drawnSignatureIsShownAndSentByTheForm() throws Exception {
        DeliveryFormTest.seedMasters();
        DeliveryFormActivity form = DeliveryFormTest.open("50010003");
        form.findViewById(R.id.btnSignature).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Both the target class and the request code are checked, because receiveResult below
        // delivers the result against this same started intent.
        assertEquals(DeliveryFormActivity.SIGNATURE_ACTIVITY, started.requestCode);

        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started.intent).setup().get();
        View view = stroke(pad);
        pad.findViewById(R.id.btnSignatureSave).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertEquals("done", result.getStringExtra("status"));
        byte[] png = result.getByteArrayExtra("draw");
        // The first four bytes must be the PNG signature, that is 0x89 followed by the letters P,
        // N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // DeliveryFormTest.image takes Base64 text, so the raw bytes are encoded first; the
        // decoded image must have the drawing view's width and height.
        BufferedImage drawn = DeliveryFormTest.image(Base64.getEncoder().encodeToString(png));
        assertEquals(view.getWidth(), drawn.getWidth());
        assertEquals(view.getHeight(), drawn.getHeight());

        // This hands the pad's result back to the form as the reply to the earlier request, and
        // idle then runs any posted work before the ImageView is checked.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
        DeliveryFormTest.idle();
        assertNotNull(((ImageView) form.findViewById(R.id.imgEnSignature)).getDrawable());
        DeliveryFormTest.save(form);
        // The sent signature is read from the Delivery object of shipment 50010003 and must decode
        // to the same size as the pad.
        BufferedImage sent = DeliveryFormTest.image(server.shipment("50010003").getJSONObject("Delivery").getString("Signature"));
        assertEquals(view.getWidth(), sent.getWidth());
        assertEquals(view.getHeight(), sent.getHeight());
    }

    /** Clear wipes the strokes drawn so far. */
    @Test
    public void clearEmptiesThePad() {
        SignatureActivity pad = Robolectric.setupActivity(SignatureActivity.class);
        View view = stroke(pad);
        // The stroke must first leave a non-empty path; otherwise the isEmpty check after Clear
        // would prove nothing.
        assertFalse(drawnPath(view).isEmpty());
        pad.findViewById(R.id.btnSignatureClear).performClick();
        assertTrue(drawnPath(view).isEmpty());
    }

    /** A finger stroke across the pad; returns the pad's drawing view. */
    private static View stroke(SignatureActivity pad) {
        View view = ((ViewGroup) pad.findViewById(R.id.llSignaturePad)).getChildAt(0);
        // The view must already be laid out with a non-zero size, since the touch coordinates and
        // the bitmap in drawnPath depend on that size.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Event i happens at time 10*i with x equal to 20+40*i and y alternating between 40
            // and 50: down at (20,40), moves at (60,50) and (100,40), and up at (140,50).
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], 20 + 40 * i, 40 + 10 * (i % 2), 0));
        }
        return view;
    }

    /** The stroke path the pad draws (the canvas records it). */
    private static Path drawnPath(View view) {
        // A new ARGB_8888 bitmap of the view's size gives a canvas whose shadow records what the
        // view draws onto it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas recorded = shadowOf(canvas);
        // The path-paint count minus one indexes the most recent path painted onto this canvas.
        return recorded.getDrawnPath(recorded.getPathPaintHistoryCount() - 1);
    }
}
