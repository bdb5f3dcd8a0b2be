/*
 * Surface view that draws a mirrored bar meter from the latest HISTORY_SIZE volume samples.
 * updateAudioData appends a sample, dropping the oldest once twelve are held, and redraws at once
 * on the calling thread, holding the object's lock for both steps.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.LinkedList;

public class WaveformView extends SurfaceView {

    private static final float STROKE_WIDTH = 1;
    private static final float MAX_AMPLITUDE_TO_DRAW = 1.0f;

    private static final float VOLUME_VALUE_BASE = 2f;

    private static final int HISTORY_SIZE = 12;

    private final LinkedList<short[]> mAudioData = new LinkedList<short[]>();

    private float mStrokeWidth = STROKE_WIDTH * getResources().getDisplayMetrics().density;
    private float mVolumeBase = VOLUME_VALUE_BASE * getResources().getDisplayMetrics().density;

    private final Paint mPaint = new Paint();

    public WaveformView(Context context) {
        this(context, null, 0);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.colorWaveform));
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
    }

    public synchronized void updateAudioData(short[] buffer) {
        short[] newBuffer;
        // When full, the oldest array is reused and the new values are copied into it, so buffer
        // must be no longer than that array; before then each buffer is cloned, so the caller may
        // reuse its own array.
        if (mAudioData.size() == HISTORY_SIZE) {
            newBuffer = mAudioData.removeFirst();
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        } else {
            newBuffer = buffer.clone();
        }
        mAudioData.addLast(newBuffer);

        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null while no surface exists, e.g. while the view is GONE; the sample
        // is still kept but not drawn.
        if (canvas != null) {
            drawWaveform(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private void drawWaveform(Canvas canvas) {
        canvas.drawColor(Color.GREEN, PorterDuff.Mode.CLEAR);
        // Compute the drawing parameter
        int spacing = getWidth() / 25;
        float x1 = 0;
        float x2 = 0;

        float middleY = getHeight() / 2.0f;
        float measuredDataVolume = mVolumeBase;

        // Draws twelve pairs of vertical lines, mirrored in from both edges and width/25 apart,
        // with the oldest sample outermost. Each half-height is 2dp plus the sample times density,
        // capped at half the view height: at density 2 a sample of 8 gives 4 + 16 = 20 px above
        // and below the middle, while slots without data draw the 2dp base.
        for (int i = 0; i < HISTORY_SIZE; i++) {
            x1 = mStrokeWidth + i * spacing;
            x2 = getWidth() - mStrokeWidth - i * spacing;
            measuredDataVolume = mVolumeBase;
            if (i < mAudioData.size()) {
                short[] data = mAudioData.get(i);
                float viewDataVolume = data[0] * getResources().getDisplayMetrics().density;

                measuredDataVolume += viewDataVolume;
                measuredDataVolume = Math.min(middleY, measuredDataVolume);
            }
            canvas.drawLine(x1, middleY - measuredDataVolume, x1, middleY + measuredDataVolume, mPaint);
            canvas.drawLine(x2, middleY - measuredDataVolume, x2, middleY + measuredDataVolume, mPaint);
        }
    }
}
