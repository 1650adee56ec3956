/*
 * Collects a handwritten signature and hands it back to the caller as PNG bytes. onCreate puts one
 * Signature view into the pad container. Touches grow a single Path that onDraw strokes, Clear
 * resets that path, and Save renders the view into a bitmap and finishes with it in the result
 * intent. The caller must start this activity for a result to receive the bytes.
 */
package com.fentevo.worldex.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentevo.worldex.R;

import java.io.ByteArrayOutputStream;

/**
 * A signature pad. Save returns RESULT_OK with "status" = "done" and the PNG bytes of the pad
 * under "draw"; Clear empties the pad.
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llSignaturePad;
    Button btnSignatureSave, btnSignatureClear;
    Signature signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        llSignaturePad = (LinearLayout) findViewById(R.id.llSignaturePad);
        btnSignatureSave = (Button) findViewById(R.id.btnSignatureSave);
        btnSignatureClear = (Button) findViewById(R.id.btnSignatureClear);

        // Added with MATCH_PARENT on both sides, so the drawing area, and the saved image, take
        // the size of llSignaturePad.
        signature = new Signature(this);
        llSignaturePad.addView(signature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btnSignatureSave.setOnClickListener(this);
        btnSignatureClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so no other id needs handling.
        switch (v.getId()) {
            case R.id.btnSignatureSave:
                Intent intent = new Intent();
                intent.putExtra("status", "done");
                // The bytes show the pad as it looks when Save is pressed; finish then closes the
                // screen and delivers the result.
                intent.putExtra("draw", signature.getPngBytes());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnSignatureClear:
                signature.clear();
                break;
        }
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    public class Signature extends View {
        private final Paint paint = new Paint();
        /**
         * Every stroke shares this one Path; each touch-down starts a new subpath with moveTo, so
         * separate strokes stay unconnected.
         */
        private final Path path = new Path();

        public Signature(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only down and move return true, and returning true for ACTION_DOWN is what makes the
            // view receive the moves that follow. Up, cancel and any other action return false
            // without a redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move joins the previous point with a straight segment; the round join
                    // and cap set in the constructor soften the corners.
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            // Schedules onDraw, which strokes the whole path again.
            invalidate();
            return true;
        }

        void clear() {
            // Drops every stroke; the white background stays because it belongs to the view, not
            // to the path.
            path.reset();
            invalidate();
        }

        /**
         * The pad as it is shown, background included, as PNG bytes.
         */
        byte[] getPngBytes() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw, unlike onDraw, also paints the white background, so the PNG has no transparent
            // areas.
            draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
    }
}
