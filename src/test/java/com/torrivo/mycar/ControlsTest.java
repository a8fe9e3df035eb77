/*
 * Checks MainActivity's controls against the command letters they write to the bonded car and the
 * images, paddings and views they change. Before each test, connect leaves a connected car. touch
 * and idleFor drive Robolectric's main looper, whose clock moves only when idled, so holds and
 * long presses are timed with idleFor. Car.received returns only the letters written since its
 * last call, so each assertion sees just the latest steps.
 */
package com.torrivo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private Car car;
	private MainActivity activity;

	@Before
	public void connect() throws Exception {
		car = new Car("My Car", "00:11:22:33:44:55").bond();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the toast makes sure the socket exists before any control writes to it.
		Car.connectionToast();
	}

	@Test
	public void ignitionSequence() throws Exception {
		View ss = view(R.id.ss);
		touch(ss, MotionEvent.ACTION_DOWN);
		touch(ss, MotionEvent.ACTION_UP);
		assertEquals("x", car.received());

		// The second press sends d at once and shows acc. Holding past the long-press timeout plus
		// two seconds sends b, and the release then sends c and shows start.
		touch(ss, MotionEvent.ACTION_DOWN);
		assertEquals("d", car.received());
		assertEquals(R.drawable.acc, image(R.id.ss));
		idleFor(ViewConfiguration.getLongPressTimeout() + 2000);
		assertEquals("b", car.received());
		touch(ss, MotionEvent.ACTION_UP);
		assertEquals("c", car.received());
		assertEquals(R.drawable.start, image(R.id.ss));

		// A further tap sends e and z together and shows stoppp.
		touch(ss, MotionEvent.ACTION_DOWN);
		touch(ss, MotionEvent.ACTION_UP);
		assertEquals("ez", car.received());
		assertEquals(R.drawable.stoppp, image(R.id.ss));
	}

	@Test
	public void starterNeedsTheFullHold() throws Exception {
		View ss = view(R.id.ss);
		touch(ss, MotionEvent.ACTION_DOWN);
		touch(ss, MotionEvent.ACTION_UP);
		touch(ss, MotionEvent.ACTION_DOWN);
		// This hold ends a second short of the full time, so the release must cancel the start:
		// even 2000 ms later no b is sent and the image stays acc.
		idleFor(ViewConfiguration.getLongPressTimeout() + 1000);
		touch(ss, MotionEvent.ACTION_UP);
		idleFor(2000);

		assertEquals("xd", car.received());
		assertEquals(R.drawable.acc, image(R.id.ss));
	}

	@Test
	public void lights() throws Exception {
		// The light buttons work only after lswitch, so hl and fl tapped before low send nothing.
		assertFalse(activity.low.isEnabled());
		activity.lswitch.performClick();
		assertEquals("f", car.received());
		activity.hl.performClick();
		activity.fl.performClick();
		assertEquals("", car.received());

		// Between them, the five taps send hjlkm, and llight goes through low, low with hl, all,
		// fl alone, then low again.
		activity.low.performClick();
		assertEquals(R.drawable.kial, image(R.id.llight));
		activity.hl.performClick();
		assertEquals(R.drawable.kialh, image(R.id.llight));
		activity.fl.performClick();
		assertEquals(R.drawable.kiaall, image(R.id.llight));
		activity.hl.performClick();
		assertEquals(R.drawable.kiafl, image(R.id.llight));
		activity.fl.performClick();
		assertEquals(R.drawable.kial, image(R.id.llight));
		assertEquals("hjlkm", car.received());

		// Turning lswitch off sends i and g, resets the image to kia4, and unchecks and disables
		// low.
		activity.lswitch.performClick();
		assertEquals("ig", car.received());
		assertEquals(R.drawable.kia4, image(R.id.llight));
		assertFalse(activity.low.isChecked());
		assertFalse(activity.low.isEnabled());
	}

	@Test
	public void lockAndUnlock() {
		view(R.id.lock01).performClick();
		assertEquals(R.drawable.locked, image(R.id.llock));
		view(R.id.unlock).performClick();
		assertEquals(R.drawable.loo, image(R.id.llock));
	}

	@Test
	public void windowHoldAndLatch() {
		// The window's top padding tracks its position: 0 after going fully up, 100 after going
		// fully down.
		View up = view(R.id.winUP);
		View down = view(R.id.winDOWN);
		View window = view(R.id.window);

		touch(down, MotionEvent.ACTION_DOWN);
		// A 200 ms hold moves it only partway, and the second idled after the release shows that
		// it stops when let go.
		idleFor(200);
		touch(down, MotionEvent.ACTION_UP);
		idleFor(1000);
		int held = window.getPaddingTop();
		assertTrue(held > 0 && held < 100);

		// a long press latches: the window goes on after release, until a tap on the other button
		touch(down, MotionEvent.ACTION_DOWN);
		idleFor(ViewConfiguration.getLongPressTimeout() + 10);
		touch(down, MotionEvent.ACTION_UP);
		idleFor(50);
		touch(up, MotionEvent.ACTION_DOWN);
		touch(up, MotionEvent.ACTION_UP);
		idleFor(1000);
		int stopped = window.getPaddingTop();
		// stopped must exceed held, so the latched run went on after the release, and must stay
		// under 100, so the tap on up stopped it.
		assertTrue(stopped > held && stopped < 100);

		touch(down, MotionEvent.ACTION_DOWN);
		// Three seconds of holding reach the end, where the padding holds at 100.
		idleFor(3000);
		touch(down, MotionEvent.ACTION_UP);
		assertEquals(100, window.getPaddingTop());

		touch(up, MotionEvent.ACTION_DOWN);
		// The same hold on up brings it back to 0.
		idleFor(3000);
		touch(up, MotionEvent.ACTION_UP);
		idleFor(1000);
		assertEquals(0, window.getPaddingTop());
	}

	@Test
	public void navigation() {
		// cll shows vf's child 1, a long click on GIR shows child 2, and home returns to 0.
		view(R.id.cll).performClick();
		assertEquals(1, activity.vf.getDisplayedChild());
		view(R.id.GIR).performLongClick();
		assertEquals(2, activity.vf.getDisplayedChild());
		view(R.id.home).performClick();
		assertEquals(0, activity.vf.getDisplayedChild());
	}

	@Test
	public void tabsAndMenu() {
		// Titles and switching come from the real TabHost code that ShadowRealTabHost lets run;
		// clicking the third tab must show tab3 and hide tab1.
		TabHost tabHost = (TabHost) view(R.id.tabhost);
		TabWidget tabs = tabHost.getTabWidget();
		String[] titles = { "LOCK", "LIGHT", "WINDOW" };
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(
					android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
			assertEquals(Color.WHITE, title.getCurrentTextColor());
		}
		tabs.getChildTabViewAt(2).performClick();
		assertEquals(View.VISIBLE, view(R.id.tab3).getVisibility());
		assertEquals(View.GONE, view(R.id.tab1).getVisibility());

		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, tabHost).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle()
				.toString());
	}

	@Test
	public void girTapAppliesTheCheckedStartOptions() throws Exception {
		View gir = view(R.id.GIR);
		// A tap on GIR with no option checked writes nothing.
		gir.performClick();
		assertEquals("", car.received());

		// The long click opens the options page. CheckedTextView03 is tapped twice, and the next
		// GIR tap sends fh and shows the same kial image as low did in lights.
		gir.performLongClick();
		view(R.id.CheckedTextView01).performClick();
		view(R.id.CheckedTextView02).performClick();
		view(R.id.CheckedTextView03).performClick();
		view(R.id.CheckedTextView03).performClick();
		gir.performClick();

		assertEquals("fh", car.received());
		assertEquals(R.drawable.kial, image(R.id.llight));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int image(int id) {
		// Reads which drawable resource the ImageView's current drawable came from, so that images
		// compare as R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action) {
		// Each event is at (1, 1) with the current time. idleFor(0) then runs what the event
		// posted for now, but nothing delayed, such as the long-press check.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		idleFor(0);
	}

	private static void idleFor(long millis) {
		// Moves the main looper's clock on by millis and runs everything that falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
