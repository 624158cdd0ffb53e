/*
 * Tests that start MainActivity, take the PictureImageView out of its content frame and check it
 * by drawing it into an off-screen bitmap. Each test measures either the bounds of non-transparent
 * pixels or the count of pixels of one colour. Touch helpers build synthetic MotionEvents with
 * rising timestamps and dispatch them to the view, so drags, pinches and turns go through the
 * view's own touch handling. Each test changes the view through its setters or gestures and
 * compares the drawing before and after.
 */
package com.template.text.on.pics.customComponents;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.template.text.on.pics.MainActivity;
import com.template.text.on.pics.R;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs the view as MainActivity shows it and reads the pixels it draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureImageViewTest
{
	/**
	 * Action codes for the pointer at index 1 going down or up: the index sits above
	 * ACTION_POINTER_INDEX_SHIFT in the action word.
	 */
	private static final int POINTER_DOWN_1 = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int POINTER_UP_1 = MotionEvent.ACTION_POINTER_UP
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private MainActivity _Activity;
	private PictureImageView _View;
	/**
	 * Event time in milliseconds, raised by 10 for each event so every event is later than the one
	 * before; JUnit makes a new instance per test, so it starts at 0 each time.
	 */
	private long _Time;

	@Before
	public void setUp()
	{
		_Activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity passes the view to setContentView, so it is the first child of the
		// android.R.id.content frame.
		_View = (PictureImageView) ((ViewGroup) _Activity
				.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The view's pixels, a row after another, as it draws them on nothing. */
	private int[] pixels()
	{
		int width = _View.getMeasuredWidth();
		int height = _View.getMeasuredHeight();
		// A new ARGB_8888 bitmap starts fully transparent, so any pixel with alpha above zero was
		// drawn by the view.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		_View.draw(new Canvas(bitmap));
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	/** The bounds of the pixels drawn, empty when none is. */
	private Rect inked()
	{
		int[] pixels = pixels();
		int width = _View.getMeasuredWidth();
		Rect rect = new Rect();
		for (int i = 0; i < pixels.length; i++)
		{
			if (Color.alpha(pixels[i]) > 0)
			{
				// Index i maps back to column i % width and row i / width; with width 320, i = 650
				// is pixel (10, 2). Rect.union takes that pixel as the whole box while the box is
				// empty, then grows it.
				rect.union(i % width, i / width, i % width + 1, i / width + 1);
			}
		}
		return rect;
	}

	private int count(int color)
	{
		int count = 0;
		for (int pixel : pixels())
		{
			// Only exact ARGB matches count, so anti-aliased edge pixels of a nearby shade are
			// left out.
			if (pixel == color)
			{
				count++;
			}
		}
		return count;
	}

	/** An event with a pointer for each x, y pair. */
	private MotionEvent event(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so the second finger is always id 1 at index 1,
			// matching POINTER_DOWN_1 and POINTER_UP_1.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		_Time += 10;
		// All events share down time 0; the arguments after the coordinates are meta state, button
		// state, x and y precision, device id, edge flags, source and flags.
		return MotionEvent.obtain(0, _Time, action, count, properties, coords, 0,
				0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private boolean touch(int action, float... xy)
	{
		// Returns whether the view took the event.
		return _View.dispatchTouchEvent(event(action, xy));
	}

	private void drag(float dx, float dy)
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	/** Holds one finger at (100, 100) while the second goes down at the first point and moves on through the rest. */
	private void twoFingers(float... xy)
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		for (int i = 0; i < xy.length; i += 2)
		{
			// Every event carries both pointers with the held one first, so the moving finger is
			// always at index 1.
			touch(i == 0 ? POINTER_DOWN_1 : MotionEvent.ACTION_MOVE, 100, 100,
					xy[i], xy[i + 1]);
		}
		// The up events repeat the last positions, so lifting adds no motion of its own.
		touch(POINTER_UP_1, 100, 100, xy[xy.length - 2], xy[xy.length - 1]);
		touch(MotionEvent.ACTION_UP, 100, 100);
	}

	/** Spreads or closes the fingers: down at the first span, then one move to each other span. */
	private void pinch(float... spans)
	{
		float[] xy = new float[2 * spans.length];
		for (int i = 0; i < spans.length; i++)
		{
			xy[2 * i] = 100;
			// The second finger sits straight below the first, so the distance between them equals
			// the span; a span of 400 puts it at (100, 500).
			xy[2 * i + 1] = 100 + spans[i];
		}
		twoFingers(xy);
	}

	/** Turns the second finger around the first, clockwise on screen for degrees above 0. */
	private void turn(int degrees)
	{
		// Eleven points, from 0 to the full angle in tenths, on a circle of radius 100 around the
		// held finger; turn(90) starts at (200, 100) and ends near (100, 200), going through 9
		// degrees per step.
		float[] xy = new float[22];
		for (int step = 0; step <= 10; step++)
		{
			double radians = Math.toRadians(degrees * step / 10.0);
			xy[2 * step] = 100 + (float) (100 * Math.cos(radians));
			xy[2 * step + 1] = 100 + (float) (100 * Math.sin(radians));
		}
		twoFingers(xy);
	}

	@Test
	public void opensForTheScreenWithTheDefaultTextCentredAtTheTop() throws Exception
	{
		Bitmap screen = Bitmap.createBitmap(_View.getRootView().getWidth(),
				_View.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
		_View.getRootView().draw(new Canvas(screen));
		// Writes the whole window as a PNG for viewing; the test fails if that file can't be
		// opened.
		try (FileOutputStream out = new FileOutputStream("target/MainActivity.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(320, _View.getMeasuredWidth());
		assertEquals(470, _View.getMeasuredHeight());
		assertEquals(_Activity.getString(R.string.defoultText), _View.maxLine());
		assertEquals(_Activity.getResources().getDimensionPixelSize(R.dimen.FontSize),
				_View.paint.getTextSize(), 0);
		Rect ink = inked();
		// The tolerances of one or two pixels allow for glyph side bearings and anti-aliasing.
		assertEquals(160, ink.centerX(), 2);
		assertEquals(0, ink.top, 1);
		// More than 20 pixels of the exact font colour shows that the body of the text uses it,
		// not just a few edge pixels.
		assertTrue(count(_Activity.getColor(R.color.font_color)) > 20);
	}

	@Test
	@Config(qualifiers = "w600dp-h1024dp-mdpi")
	public void aScreenOfSevenInchesOrMoreGetsTheTabletFontSize()
	{
		assertEquals(_Activity.getResources().getDimensionPixelSize(
				R.dimen.FontSizeForTablet), _View.paint.getTextSize(), 0);
	}

	@Test
	public void drawsEachLineInItsColourAndOpacity()
	{
		_View.setText("Ab");
		Rect one = inked();
		_View.setText("Ab\nAb");
		Rect two = inked();
		assertEquals(one.width(), two.width());
		assertTrue(two.height() > 2 * one.height());
		// The second line lies a text height and 20 pixels below the first.
		assertEquals(_View.paint.descent() - _View.paint.ascent() + 20,
				two.height() - one.height(), 1);

		_View.setColor(Color.RED);
		_View.setOpacity(128);
		// At opacity 128 no pixel is pure red; the solid parts of the text come out red at alpha
		// 128.
		assertEquals(0, count(Color.RED));
		assertTrue(count(Color.argb(128, 255, 0, 0)) > 20);
	}

	@Test
	public void fontAndShadowChangeTheDrawing()
	{
		_View.setText("Ab");
		Rect plain = inked();
		_View.setFont(Typeface.SERIF, Typeface.BOLD);
		assertNotEquals(plain, inked());

		_View.setFont(null, Typeface.NORMAL);
		_View.setShadow(2, 10, 10);
		Rect shadowed = inked();
		// A shadow offset by 10, 10 with radius 2 pushes the box at least 8 pixels right and down;
		// the slack covers the blur and rounding.
		assertTrue(shadowed.right >= plain.right + 8);
		assertTrue(shadowed.bottom >= plain.bottom + 8);
	}

	@Test
	public void setStyleTakesFillOrStrokeAndOtherValuesKeepIt()
	{
		Rect fill = inked();
		// 7 is neither 0 nor 1, so the drawing must stay as the fill style drew it.
		_View.setStyle(7);
		assertEquals(fill, inked());
		_View.setStyle(1);
		Rect stroke = inked();
		assertTrue(stroke.contains(fill) && stroke.width() > fill.width());
		_View.setStyle(-1);
		assertEquals(stroke, inked());
		_View.setStyle(0);
		assertEquals(fill, inked());
	}

	@Test
	public void outlineIsDrawnUnderTheFillInItsColourWidthAndStyle()
	{
		Rect plain = inked();
		_View.setOutlineOn(true);
		assertTrue(_View.isOutlineOn());
		_View.setOutlineColor(Color.BLUE);
		_View.setOutlineWidth(8);
		Rect outlined = inked();
		assertTrue(count(Color.BLUE) > 20);
		assertTrue(count(_Activity.getColor(R.color.font_color)) > 20);
		assertTrue(outlined.right >= plain.right + 3);

		_View.setOutlineWidth(0);
		// The assertion expects a width of 0 to leave the drawing as it was with the 8-pixel
		// outline.
		assertEquals(outlined, inked());

		_View.setStyleOutline(Style.FILL);
		assertEquals(plain, inked());
		_View.setOutlineOn(false);
		assertEquals(0, count(Color.BLUE));
	}

	@Test
	public void alignmentPlacesTheTextOnceByItsLongestLine()
	{
		_View.setText("iii");
		int left = inked().left;
		_View.setText("WW\niii");
		_View.setAlignment(2);
		assertEquals(left, inked().left, 3);
		_View.setAlignment(1);
		assertEquals(0, inked().left, 3);

		_View.setText("Ab");
		_View.setAlignment(3);
		// Alignment 3 puts the right edge at the view's 320-pixel width; the 50-pixel drag left
		// then moves it to 270, and alignment 4 must keep the dragged place.
		assertEquals(320, inked().right, 3);
		drag(-50, 40);
		Rect dragged = inked();
		assertEquals(270, dragged.right, 3);
		_View.setAlignment(4);
		assertEquals(dragged, inked());
	}

	@Test
	public void oneFingerDragsTheTextWithoutTurningIt()
	{
		Rect before = inked();
		drag(50, 30);
		Rect after = inked();
		// Shifting the earlier box by the drag means equality holds only for a pure move, with no
		// turn or scale.
		before.offset(50, 30);
		assertEquals(before, after);
	}

	@Test
	public void pinchZoomsTheTextBetweenATenthAndSixTimes()
	{
		_View.setText("H");
		int height = inked().height();
		// The scale starts at the first move: each of these spreads by two.
		pinch(200, 400, 800);
		assertEquals(2 * height, inked().height(), 2);
		// Closing by two hundred stops at a tenth, so spreading by ten comes back to the start.
		pinch(40000, 38000, 190);
		pinch(190, 380, 3800);
		assertEquals(height, inked().height(), 1);
		pinch(200, 400, 40000);
		assertEquals(6 * height, inked().height(), 6);
	}

	@Test
	public void twoFingersTurnTheTextTheWayTheyTurn()
	{
		drag(0, 100);
		Rect before = inked();
		turn(90);
		Rect turned = inked();
		// A quarter turn stands the one-line text on end, so its box becomes taller than wide.
		assertTrue(turned.height() > turned.width());
		// The text lies below its pivot, so a clockwise turn carries it to the left.
		assertTrue(turned.centerX() < before.centerX());
		turn(-90);
		// Turning back by the same angle must give the exact bounds again, so the rotation steps
		// add up without drift.
		assertEquals(before, inked());
	}

	@Test
	public void withTouchOffTouchesPassToTheViewsBeneath()
	{
		Rect before = inked();
		_View.RemoveTouchListener();
		// With touch off, the view does not take ACTION_DOWN, so dispatchTouchEvent returns false.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
		drag(50, 30);
		assertEquals(before, inked());
		_View.EnableTouchListener();
		drag(50, 30);
		assertNotEquals(before, inked());
	}

	@Test
	public void emptyTextDrawsNothing()
	{
		_View.setText("");
		assertEquals("", _View.maxLine());
		assertTrue(inked().isEmpty());
	}

	@Test
	public void geometryOfTheFirstTwoPointers()
	{
		MotionEvent event = event(MotionEvent.ACTION_MOVE, 10, 20, 40, 60);
		PointF mid = new PointF();
		// The pointers at (10, 20) and (40, 60) lie 30 by 40 apart, so the spacing is 50. The
		// expected angle -126.87 is atan2(-40, -30), the line from the second pointer to the
		// first. The midpoint is the average, (25, 40).
		assertEquals(50, _View.spacing(event), 0.001);
		assertEquals(-126.87, _View.rotation(event), 0.01);
		_View.midPoint(mid, event);
		assertEquals(new PointF(25, 40), mid);
	}
}
