package com.bravivio.mp3alleditor.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle that morphs into two pause bars. Each half of the triangle is a four-corner
 * shape whose corners move to those of one bar.
 */
public class PlayPauseDrawable extends Drawable {
    // Corners as fractions of the icon square, (x, y) pairs: left shape, then right shape.
    private static final float[] PLAY = {0, 0, .5f, .25f, .5f, .75f, 0, 1, .5f, .25f, 1, .5f, 1, .5f, .5f, .75f};
    private static final float[] PAUSE = {0, 0, .33f, 0, .33f, 1, 0, 1, .67f, 0, 1, 0, 1, 1, .67f, 1};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void transformToPlay(boolean animate) {
        animateTo(0, animate);
    }

    public void transformToPause(boolean animate) {
        animateTo(1, animate);
    }

    private void animateTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
