/*
 * Exercises a set of static helpers and checks them against the JDK's own codecs or against
 * hand-worked numbers. The helpers cover UTF-8 encoding and stream decoding, each with a strict
 * mode and a replacing mode for broken sequences, plus ASCII-only lowercasing and Base64 in
 * standard and URL forms. The rest are escape-prefixed packet building, shape strategy selection,
 * shadow and parent-offset updates on a drawable, and small math and animator helpers.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import overlay.OverlaySettings;
import shapes.ArcShape;
import shapes.DefaultShape;
import shapes.ElevatedShapeDrawable;
import shapes.IndexMath;
import shapes.PathBuilder;

@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest
{
	/**
	 * Joins the decoder's return code and its text as "code:text" so that one assertEquals checks
	 * both.
	 */
	private static String decode(byte[] bytes, int length, boolean flush) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		int r = WidgetUtils.decodeUtf8Stream(new ByteArrayInputStream(bytes), length, sb, flush);
		return r + ":" + sb;
	}

	@Test
	public void textCodecs() throws Exception
	{
		// The four characters take 1, 2, 3 and 4 UTF-8 bytes, with the surrogate pair forming one
		// 4-byte sequence, so the encoded length is 10.
		String s = "a\u00e9\u20ac\ud83d\ude00";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, WidgetUtils.encodeUtf8ToStream(s, 0, s.length(), out, false));
		byte[] bytes = out.toByteArray();
		assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), bytes);
		assertEquals(10, WidgetUtils.utf8Length(s, false));
		assertEquals("0:" + s, decode(bytes, -1, false));
		// A limit of 20 on a 10-byte stream still yields the whole text, but the call returns -2;
		// with -1 the same input returns 0.
		assertEquals("-2:" + s, decode(bytes, 20, false));
		// A lone 0xC3 lead byte followed by 'x' fails with -1 and no text when flush is false.
		// With flush true it becomes U+FFFD and decoding goes on to the 'x'.
		assertEquals("-1:", decode(new byte[]{(byte) 0xC3, 'x'}, -1, false));
		assertEquals("0:\ufffdx", decode(new byte[]{(byte) 0xC3, 'x'}, -1, true));

		out.reset();
		// An unpaired high surrogate stops strict encoding after "a" and returns -1, and
		// utf8Length also gives -1. With replacement on, the surrogate becomes U+FFFD (3 bytes),
		// so the length is 1 + 3 + 1 = 5.
		assertEquals(-1, WidgetUtils.encodeUtf8ToStream("a\ud800b", 0, 3, out, false));
		assertEquals("a", out.toString("UTF-8"));
		assertEquals(-1, WidgetUtils.utf8Length("a\ud800b", false));
		out.reset();
		assertEquals(0, WidgetUtils.encodeUtf8ToStream("a\ud800b", 0, 3, out, true));
		assertEquals("a\ufffdb", out.toString("UTF-8"));
		assertEquals(5, WidgetUtils.utf8Length("a\ud800b", true));

		// Only A to Z are lowered; the non-ASCII capital is left as it is.
		assertEquals("abc-\u00c9z", WidgetUtils.toLowerCaseAscii("ABC-\u00c9z"));
		// A string with nothing to lower comes back as the same instance, not a copy.
		assertSame(s, WidgetUtils.toLowerCaseAscii(s));

		// Four bytes make one full 3-byte group plus one leftover byte. So the first call must pad
		// and the second must not, and high-valued bytes make the standard and URL alphabets
		// differ.
		byte[] data = {(byte) 0xFB, (byte) 0xFF, 'M', 'a'};
		StringBuilder b64 = new StringBuilder();
		WidgetUtils.writeBase64(b64, data, 0, 4, true, true);
		assertEquals(Base64.getEncoder().encodeToString(data), b64.toString());
		b64.setLength(0);
		WidgetUtils.writeBase64(b64, data, 0, 4, false, false);
		assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(data), b64.toString());
	}

	@Test
	public void packets()
	{
		// The payload bytes come last, after a run of three-byte fields that each start with 0x1B
		// and a letter.
		assertArrayEquals(new byte[]{0x1B, 'H', 0, 0x1B, 'S', 0, 0x1B, 'F', 20, 0x1B, 'E', 0, 0x1B, 'P', 5, 7},
				WidgetUtils.buildPacket(new byte[]{7}, 0, 2, 1, 5));
		assertArrayEquals(new byte[]{0x1B, 'H', 0, 0x1B, 'S', 3, 0x1B, 'F', 0, 0x1B, 'P', 64, (byte) 0xC3, (byte) 0xA9},
				WidgetUtils.buildEncodedPacket("\u00e9", "UTF-8", 3, 0, 0, 64));
		// An empty payload, a first argument of 256, an empty string or an unknown charset name
		// all return null rather than throwing.
		assertNull(WidgetUtils.buildPacket(new byte[0], 1, 0, 0, 0));
		assertNull(WidgetUtils.buildPacket(new byte[]{7}, 256, 0, 0, 0));
		assertNull(WidgetUtils.buildEncodedPacket("", "UTF-8", 1, 0, 0, 0));
		assertNull(WidgetUtils.buildEncodedPacket("x", "no-such-charset", 1, 0, 0, 0));
	}

	@Test
	public void shapesAndGeometry()
	{
		// Codes 0 and 1 pick their own shapes; any other code, such as 7, falls back to
		// DefaultShape.
		assertTrue(WidgetUtils.createStrategy(0) instanceof DefaultShape);
		assertTrue(WidgetUtils.createStrategy(1) instanceof ArcShape);
		assertTrue(WidgetUtils.createStrategy(7) instanceof DefaultShape);
		PathBuilder builder = new PathBuilder();
		// The expected radius 5 matches 0.5 × 10. The arc runs from (0,5) to (5,0), and its shadow
		// starts at 180 degrees and sweeps 90.
		new ArcShape().arcTo(builder, 90, 0.5f, 10);
		assertArrayEquals(new float[]{0, 5, 180, 90, 5, 0}, new float[]{builder.startX, builder.startY,
				builder.shadowStartAngle, builder.shadowSweepAngle, builder.endX, builder.endY}, 1e-4f);

		Context context = RuntimeEnvironment.getApplication();
		FrameLayout outer = new FrameLayout(context);
		FrameLayout inner = new FrameLayout(context);
		int[] refreshes = {0};
		View view = new View(context)
		{
			@Override
			public void invalidateDrawable(Drawable d) { refreshes[0]++; }
		};
		outer.addView(inner);
		inner.addView(view);
		// The expected parent offset of 5 is the sum of the two ancestor elevations, 3 + 2.
		outer.setElevation(3);
		inner.setElevation(2);
		ElevatedShapeDrawable drawable = new ElevatedShapeDrawable();
		view.setBackground(drawable);
		// Two equal scale calls and one offset update before overlay settings exist cause one
		// invalidation. After overlay settings are set, two offset updates add only one more, so
		// repeating a stored value does not redraw.
		WidgetUtils.setShadowScale(view, 2f);
		WidgetUtils.setShadowScale(view, 2f);
		WidgetUtils.updateParentOffset(view, drawable);
		assertEquals(1, refreshes[0]);
		drawable.state.overlaySettings = new OverlaySettings(true);
		WidgetUtils.updateParentOffset(view, drawable);
		WidgetUtils.updateParentOffset(view, drawable);
		assertEquals(2, refreshes[0]);
		assertEquals(2f, drawable.state.shadowScale, 0);
		assertEquals(5f, drawable.state.parentOffset, 0);

		// Points (1,1) and (4,5) differ by 3 and 4, giving distance 5 in every variant and in
		// either argument order.
		assertEquals(5f, WidgetUtils.hypotDistance(1, 1, 4, 5), 1e-6f);
		assertEquals(5f, WidgetUtils.euclideanDistance(4, 5, 1, 1), 1e-6f);
		assertEquals(5f, WidgetUtils.euclideanDistanceInt(4, 5, 1, 1), 1e-6f);
		assertEquals(12.5f, WidgetUtils.lerp(10, 20, 0.25f), 1e-6f);
		// Halves round away from zero, so 2.5 gives 3 and -2.5 gives -3; -1.4 gives -1.
		assertArrayEquals(new int[]{3, -3, -1}, new int[]{WidgetUtils.roundToInt(2.5f),
				WidgetUtils.roundToInt(-2.5f), WidgetUtils.roundToInt(-1.4f)});
		assertEquals(6, WidgetUtils.sumArray(new int[]{1, 2, 3}));
		assertEquals(2, IndexMath.mixedRadixIndex(17, 4, 3, 1));

		List<Animator> animators = new ArrayList<>();
		animators.add(ValueAnimator.ofInt(0, 1).setDuration(200));
		animators.get(0).setStartDelay(100);
		animators.add(ValueAnimator.ofInt(0, 1).setDuration(250));
		AnimatorSet set = new AnimatorSet();
		// The first animator's 100 ms start delay is folded into its duration (100 + 200 = 300),
		// and the set ends with one more child than the two animators passed in.
		WidgetUtils.playTogetherWithDelay(set, animators);
		assertEquals(300, animators.get(0).getDuration());
		assertEquals(3, set.getChildAnimations().size());
	}
}
