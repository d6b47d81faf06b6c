/*
 * Plays a GIF from a raw resource by drawing the android.graphics.Movie frame for the elapsed time
 * on each draw, scaled and centred. When no usable movie was decoded, it falls back to the
 * ImageView's own bitmap. setAnimatedGif must be called first.
 */
package com.app.carinquiry.generalclass;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF from res/raw, scaled to fit its centre.
 */
public class AnimatedGifImageView extends ImageView {

    public enum ScaleMode { FIT_CENTER }

    private Movie movie;
    private long movieStart;

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(int rawResourceId, ScaleMode scaleMode) {
        // Movie frames are drawn straight onto the canvas in software, so the view's layer is
        // switched to software first.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setScaleType(ScaleType.FIT_CENTER);
        // the first frame shows until (or where) the movie cannot be drawn
        setImageBitmap(BitmapFactory.decodeResource(getResources(), rawResourceId));
        movie = Movie.decodeStream(getResources().openRawResource(rawResourceId));
        // Zero means not started; the next onDraw stamps the start time.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.duration() <= 0 || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Example: a 1000 ms movie 2350 ms after start shows frame time 350, so the GIF loops.
        movie.setTime((int) ((now - movieStart) % movie.duration()));
        // Example: a 200x100 view and a 50x50 movie give scale min(4, 2) = 2, and the 100x100
        // result is shifted 50 to the right.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
