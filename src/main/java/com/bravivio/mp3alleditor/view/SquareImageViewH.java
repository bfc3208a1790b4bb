/*
 * An ImageView whose measurement hands the width constraint to both dimensions, so its height is
 * bounded by its width.
 */
package com.bravivio.mp3alleditor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewH extends ImageView
{


	public SquareImageViewH(Context context)
	{
		super(context);
	}


	public SquareImageViewH(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public SquareImageViewH(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}


	/**
	 * The four-argument ImageView constructor exists only from Lollipop onward, so this one must
	 * not be called on older API levels.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SquareImageViewH(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Passing widthMeasureSpec twice drops the parent's height constraint; an EXACTLY 200px
		// width gives the height the same EXACTLY 200px spec, yielding 200x200.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
