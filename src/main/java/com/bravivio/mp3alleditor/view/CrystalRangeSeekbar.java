package com.bravivio.mp3alleditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.listeners.OnRangeSeekbarChangeListener;
import com.bravivio.mp3alleditor.listeners.OnRangeSeekbarFinalValueListener;

/**
 * A bar with two thumbs that select a range between a left and a right bound. The selected values
 * are handed out as Long. Setting a bound moves its thumb to it at once; start values are set
 * together and take effect on apply().
 */
public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float leftValue = 0, rightValue = 100;
    private float selectedLeft = 0, selectedRight = 100;
    private float leftStartValue = 0, rightStartValue = 100;
    private boolean draggingLeft;
    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;
    private OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setLeftValue(float leftValue) {
        this.leftValue = leftValue;
        selectedLeft = leftValue;
        invalidate();
    }

    public void setRightValue(float rightValue) {
        this.rightValue = rightValue;
        selectedRight = rightValue;
        invalidate();
    }

    public CrystalRangeSeekbar setLeftStartValue(float leftStartValue) {
        this.leftStartValue = leftStartValue;
        return this;
    }

    public CrystalRangeSeekbar setRightStartValue(float rightStartValue) {
        this.rightStartValue = rightStartValue;
        return this;
    }

    /* Moves the thumbs to the start values, kept within the bounds and in order */
    public void apply() {
        selectedLeft = Math.max(leftValue, Math.min(leftStartValue, rightValue));
        selectedRight = Math.max(selectedLeft, Math.min(rightStartValue, rightValue));
        invalidate();
    }

    public Number getSelectedLeftValue() {
        return Long.valueOf(Math.round(selectedLeft));
    }

    public Number getSelectedRightValue() {
        return Long.valueOf(Math.round(selectedRight));
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener onRangeSeekbarChangeListener) {
        this.onRangeSeekbarChangeListener = onRangeSeekbarChangeListener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener) {
        this.onRangeSeekbarFinalValueListener = onRangeSeekbarFinalValueListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        canvas.drawLine(xOf(selectedLeft), y, xOf(selectedRight), y, paint);
        canvas.drawCircle(xOf(selectedLeft), y, thumbRadius, paint);
        canvas.drawCircle(xOf(selectedRight), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; between two equal thumbs the side it moves to.
                draggingLeft = Math.abs(value - selectedLeft) < Math.abs(value - selectedRight)
                        || (selectedLeft == selectedRight && value < selectedLeft);
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    selectedLeft = Math.min(value, selectedRight);
                } else {
                    selectedRight = Math.max(value, selectedLeft);
                }
                invalidate();
                if (onRangeSeekbarChangeListener != null) {
                    onRangeSeekbarChangeListener.valueChanged(getSelectedLeftValue(), getSelectedRightValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onRangeSeekbarFinalValueListener != null) {
                    onRangeSeekbarFinalValueListener.finalValue(getSelectedLeftValue(), getSelectedRightValue());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float xOf(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float range = rightValue - leftValue;
        return getPaddingLeft() + thumbRadius + (range <= 0 ? 0 : (value - leftValue) / range * width);
    }

    private float valueOf(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft() - thumbRadius) / width;
        return leftValue + Math.max(0, Math.min(1, fraction)) * (rightValue - leftValue);
    }
}
