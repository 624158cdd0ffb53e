/*
 * Draws a block of multi-line text on an Android view with a fill colour, an optional outline, a
 * shadow, an opacity and a font, and lets the user drag, pinch-scale and rotate it. Each touch
 * event goes first to a ScaleGestureDetector and a RotateGestureDetector, which update the scale
 * factor and the angle. onTouchEvent then tracks one active pointer to move the text offset, and
 * it invalidates the view after each handled event. onDraw applies the pending alignment,
 * translation, scale and rotation to the canvas and then draws each line. The setters only store
 * values and do not invalidate the view.
 */
package com.template.text.on.pics.customComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.template.text.on.pics.R;

@SuppressLint("NewApi")
public class PictureImageView extends View
{
	private Rect _TextRect;
	/**
	 * Accumulated rotation in degrees, applied by onDraw around the text centre.
	 */
	private float _LastAngle = 0;
	private int _ActivePointerId = INVALID_POINTER_ID;
	private ScaleGestureDetector _ScaleDetector;
	/**
	 * Kept within 0.1 to 6.0 by ScaleListener.
	 */
	private float _ScaleFactor = 1.f;
	private RotateGestureDetector _RotateDetector;
	private RotateGestureDetector.OnRotationGestureListener _Listener;
	private int _Width;
	private int _Height;
	private float _LastTouchX;
	private float _LastTouchY;
	private float _PosX;
	private float _PosY;
	/**
	 * When true, onTouchEvent returns false at once, so the text cannot be moved, scaled or
	 * rotated.
	 */
	private boolean _NoTouch = false;

	private String _Text;
	private int _Color;
	private boolean _OutlineOn;
	private Style _Style;
	private Style _StyleOutline;
	private int _OutlineWidth;
	private int _Opacity;
	private float _Xshadow;
	private float _Yshadow;
	private float _Radius;
	/**
	 * A one-shot request: 1 puts the text at x 0, 2 centres it and 3 right-aligns it. onDraw
	 * resets it to 0 after applying it, so later drags are not overwritten.
	 */
	private int _Alignment;
	private Typeface _Font;
	private int _ColorOutline;

	private static final int INVALID_POINTER_ID = -1;

	Paint paint = new Paint();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	Display _Display;

	public PictureImageView(Context context, final int width, final int height,
			DisplayMetrics metrics)
	{
		// Chaining first creates the gesture detectors; the text and style fields are set
		// afterwards.
		this(context, null, 0);
		_TextRect = new Rect();
		_Width = width;
		_Height = height;
		_Text = context.getString(R.string.defoultText);
		_Color = getResources().getColor(R.color.font_color);
		_OutlineOn = false;
		_Style = Style.FILL;
		_StyleOutline = Style.STROKE;
		_OutlineWidth = 2;
		_Opacity = 255;
		_Xshadow = 0;
		_Yshadow = 0;
		_Radius = 0;
		_Alignment = 2;
		// For example, 1200 px at 200 xdpi is 6 in and 1600 px at 200 ydpi is 8 in, giving a
		// diagonal of sqrt(36+64) = 10 in, which selects the tablet font size.
		float screenWidthInches = metrics.widthPixels / metrics.xdpi;
		float screenHeightInches = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(screenWidthInches, 2)
				+ Math.pow(screenHeightInches, 2));
		int textSize;
		if (diagonalInches >= 7.0)
		{
			textSize = getResources().getDimensionPixelSize(
					R.dimen.FontSizeForTablet);
		}
		else
		{
			textSize = getResources().getDimensionPixelSize(R.dimen.FontSize);
		}
		paint.setTextSize(textSize);

		_Display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();

	}

	public PictureImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PictureImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_ScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		// The RotateListener instance serves as the rotation callback, and its OnRotation updates
		// _LastAngle.
		_RotateDetector = new RotateGestureDetector(new RotateListener(
				_Listener));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (_NoTouch)
		{
			return false;
		}

		// If either detector throws, the whole event is dropped and false is returned, so the
		// position is not updated.
		try
		{
			_ScaleDetector.onTouchEvent(ev);
			_RotateDetector.onTouchEvent(ev);
		}
		catch (Exception e)
		{
			Log.e("MOTIONEVENT", "PictureImageView");
			return false;
		}

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			mode = DRAG;

			// The int cast truncates the first touch to whole pixels.
			final float x = (int) ev.getX();
			final float y = (int) ev.getY();

			_LastTouchX = x;
			_LastTouchY = y;
			_ActivePointerId = ev.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			if (mode == DRAG)
			{
				// Looking up the pointer by its stored id keeps a second finger from making the
				// text jump.
				final int pointerIndex = ev.findPointerIndex(_ActivePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// During a pinch the offset stays put, but the last touch is still updated so the
				// text does not jump when the pinch ends.
				if (!_ScaleDetector.isInProgress())
				{
					final float dx = x - _LastTouchX;
					final float dy = y - _LastTouchY;

					_PosX += dx;
					_PosY += dy;

				}

				_LastTouchX = x;
				_LastTouchY = y;
			}

			break;
		}

		case MotionEvent.ACTION_UP:
		{
			_ActivePointerId = INVALID_POINTER_ID;
			mode = NONE;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
		{
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == _ActivePointerId)
			{
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				_LastTouchX = ev.getX(newPointerIndex);
				_LastTouchY = ev.getY(newPointerIndex);
				_ActivePointerId = ev.getPointerId(newPointerIndex);
				// Dragging stops here until the next ACTION_DOWN, even though a finger is still
				// down.
				mode = NONE;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			_ActivePointerId = INVALID_POINTER_ID;
			mode = NONE;
			break;
		}

		invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The transforms below are undone by restore, so they never build up across frames.
		canvas.save();
		paint.setColor(_Color);
		paint.setStyle(_Style);
		// Paint.setColor also sets alpha, so opacity has to be applied after the colour.
		paint.setAlpha(_Opacity);
		paint.setTypeface(_Font);
		paint.setShadowLayer(_Radius, _Xshadow, _Yshadow, Color.BLACK);
		paint.setStrokeWidth(_OutlineWidth);

		// The bounds come from the line with the most characters, not the widest in pixels. They
		// drive both the alignment and the rotation pivot.
		paint.getTextBounds(maxLine(), 0, maxLine().length(), _TextRect);
		if (_Alignment == 1)
		{
			_PosX = 0;
			_PosY = 0;
			_Alignment = 0;
		}
		else if (_Alignment == 2)
		{
			// For example, _Width 800 and a text width of 300 give 400 - 150 = 250; both divisions
			// are integer divisions.
			_PosX = _Width / 2 - _TextRect.width() / 2;
			_PosY = 0;
			_Alignment = 0;
		}
		else if (_Alignment == 3)
		{
			_PosX = _Width - _TextRect.width();
			_PosY = 0;
			_Alignment = 0;
		}

		canvas.translate(_PosX, _PosY);
		canvas.scale(_ScaleFactor, _ScaleFactor);
		// The pivot is half the text rect's right and bottom in local coordinates, after translate
		// and scale have been applied.
		canvas.rotate(_LastAngle, _TextRect.right / 2, _TextRect.bottom / 2);
		if (_OutlineOn)
		{
			paint.setStyle(_StyleOutline);
			paint.setColor(_ColorOutline);
			// For example, a display height of 1920 and _Height 1200 give 360; with a rect top of
			// -40 the first baseline is 400.
			int h = (_Display.getHeight() - _Height) / 2 - _TextRect.top;
			// The outline pass is drawn first, so the fill pass is painted on top of it.
			for (String str : _Text.split("\n"))
			{
				canvas.drawText(str, 0, h, paint);
				// ascent is negative, so with ascent -40 and descent 10 h grows by 70: each line
				// moves down by its text height plus 20 pixels.
				h -= (paint.ascent() - paint.descent() - 20);
			}
		}

		// The paint is reset because the outline pass changed its style and colour.
		paint.setColor(_Color);
		paint.setStyle(_Style);
		paint.setAlpha(_Opacity);
		paint.setTypeface(_Font);
		paint.setShadowLayer(_Radius, _Xshadow, _Yshadow, Color.BLACK);
		paint.setStrokeWidth(_OutlineWidth);

		int h = (_Display.getHeight() - _Height) / 2 - _TextRect.top;
		for (String str : _Text.split("\n"))
		{
			canvas.drawText(str, 0, h, paint);
			// The same step as the outline pass keeps fill and outline lines aligned.
			h -= (paint.ascent() - paint.descent() - 20);
		}

		canvas.restore();
	}

	public String maxLine()
	{
		// Empty text returns ""; on ties the first of the longest lines is kept.
		String maxLine = "";
		for (String line : _Text.split("\n"))
		{
			if (line.length() > maxLine.length())
			{
				maxLine = line;
			}
		}
		return maxLine;
	}

	/**
	 * Gives the angle in degrees, from -180 to 180, of the line from the second pointer to the
	 * first. It needs at least two pointers.
	 */
	protected float rotation(final MotionEvent event)
	{
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) Math.toDegrees(radians);
	}

	@SuppressLint("FloatMath")
	protected float spacing(final MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	protected void midPoint(final PointF point, final MotionEvent event)
	{
		// The midpoint of the first two pointers is written into the supplied point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(final ScaleGestureDetector detector)
		{
			// Scale builds up multiplicatively: 5.0 times 1.5 gives 7.5, which the clamp below
			// cuts to 6.0.
			_ScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			_ScaleFactor = Math.max(0.1f, Math.min(_ScaleFactor, 6.0f));

			return true;
		}
	}

	private class RotateListener extends RotateGestureDetector
			implements
				RotateGestureDetector.OnRotationGestureListener
	{
		public RotateListener(OnRotationGestureListener listener)
		{
			super(listener);
		}

		@Override
		public boolean OnRotation(final RotateGestureDetector detector)
		{
			// The detector's angle is subtracted from the running angle that onDraw uses.
			_LastAngle -= detector.getAngle();
			return false;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		// The measure specs are ignored, so the size is always the stored width and height. These
		// are 0 when the view is built through the XML constructors.
		setMeasuredDimension(_Width, _Height);
	}

	public void RemoveTouchListener()
	{
		_NoTouch = true;
	}

	public void EnableTouchListener()
	{
		_NoTouch = false;
	}

	public void setText(String text)
	{
		this._Text = text;
	}

	public void setFont(Typeface font, int fontStyle)
	{
		this._Font = Typeface.create(font, fontStyle);
	}

	public void setOutlineColor(int outlineColor)
	{
		this._ColorOutline = outlineColor;
	}

	public void setStyleOutline(Style styleOutline)
	{
		this._StyleOutline = styleOutline;
	}
	

	public boolean isOutlineOn()
	{
		return _OutlineOn;
	}

	public void setOutlineOn(boolean outlineOn)
	{
		this._OutlineOn = outlineOn;
	}

	/**
	 * A width of 0 is ignored and the previous width is kept.
	 */
	public void setOutlineWidth(int outlineWidth)
	{
		if (outlineWidth != 0)
			this._OutlineWidth = outlineWidth;
	}

	public void setColor(int color)
	{
		this._Color = color;
	}

	/**
	 * Only 0 (fill) and 1 (stroke) are recognised; any other value leaves the style unchanged.
	 */
	public void setStyle(int style)
	{
		if (style == 0)
		{
			this._Style = Style.FILL;
		}
		else if (style == 1)
		{
			this._Style = Style.STROKE;
		}
	}
	
	/**
	 * Used as the paint alpha, so values from 0 to 255 apply.
	 */
	public void setOpacity(int opac)
	{
		this._Opacity = opac;
	}

	public void setShadow(int shadowRadius, int Xshadow, int Yshadow)
	{
		this._Radius = shadowRadius;
		this._Xshadow = Xshadow;
		this._Yshadow = Yshadow;
	}

	/**
	 * Applied once on the next draw and then reset to 0 there.
	 */
	public void setAlignment(int aligment)
	{
		this._Alignment = aligment;
	}
}
