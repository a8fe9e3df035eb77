/*
 * Drives MainActivity's Bluetooth connection with the Car class and checks the outcome through
 * toasts, the activity's mmSocket and mConnectedThread fields, log entries and the letters the car
 * receives. Each test sets up the car before launching. Car.connectionToast or waitForLog then
 * pump the main looper while real time passes for work on other threads. The cases cover a bonded
 * car, discovery and pairing, a declined pairing, a slow car, a car with no UUIDs, Bluetooth
 * turned off, resume after a drop, pause, and data in both directions.
 */
package com.torrivo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		// setup runs create, start and resume, and this idle delivers what they posted to the main
		// looper, such as the ACTION_UUID answer that ShadowPhoneDevice posts when
		// fetchUuidsWithSdp is called.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void bondedCarIsConnectedAndControlsWired() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		MainActivity activity = launch().get();

		assertEquals("connected", Car.connectionToast());
		// Car.socket is the last RFCOMM socket created for the device, so this ties the activity's
		// socket to the car itself.
		assertSame(car.socket(), activity.mmSocket);
		assertTrue(activity.mmSocket.isConnected());
		assertTrue(activity.findViewById(R.id.lock01).hasOnClickListeners());
	}

	@Test
	public void discoveryBondsWithTheCarAloneAndConnects() throws Exception {
		Car headset = new Car("Headset", "00:11:22:33:44:66");
		Car car = new Car("my car", "00:11:22:33:44:55");
		MainActivity activity = launch().get();

		// The headset answers the same discovery first and must stay BOND_NONE, while the car,
		// with its lower-case name, must end up bonded.
		headset.inRange();
		car.inRange();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(BluetoothDevice.BOND_NONE, headset.device.getBondState());
		assertEquals(BluetoothDevice.BOND_BONDED, car.device.getBondState());
		assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices()
				.contains(car.device));
		assertEquals("connected", Car.connectionToast());
		assertSame(car.socket(), activity.mmSocket);
	}

	@Test
	public void declinedPairingEndsTheWait() throws Exception {
		// declinesPairing leaves the bond at BOND_BONDING for a tenth of a second, after which
		// getBondState reports BOND_NONE; no socket may be opened after that.
		Car car = new Car("My Car", "00:11:22:33:44:55").declinesPairing();
		launch();

		car.inRange();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(BluetoothDevice.BOND_NONE, car.device.getBondState());
		assertNull(car.socket());
	}

	@Test
	public void slowCarDoesNotHoldTheScreen() throws Exception {
		// The car holds connect for a real second, so no toast right after launch shows the screen
		// was not held while connectionToast waits for the answer.
		new Car("My Car", "00:11:22:33:44:55").slowToAnswer().bond();
		launch();

		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("connected", Car.connectionToast());
	}

	@Test
	public void carThatReportsNoUuidsIsConnected() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		// With no UUIDs the ACTION_UUID answer carries a null EXTRA_UUID, yet the car must still
		// connect.
		shadowOf(car.device).setUuids(null);
		launch();

		assertEquals("connected", Car.connectionToast());
	}

	@Test
	public void bluetoothOffBeforeTheAnswerTellsNotConnected() throws Exception {
		new Car("My Car", "00:11:22:33:44:55").bond();
		// Only create runs, and the adapter is turned off before the main looper is idled, so
		// whatever was still pending sees Bluetooth off.
		Robolectric.buildActivity(MainActivity.class).create();
		BluetoothAdapter.getDefaultAdapter().disable();

		assertEquals("Not connected to application.", Car.connectionToast());
	}

	@Test
	public void resumeAfterTheLinkDroppedConnectsANewSocket() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// The toast wait also waits for the first connection, so the socket read next is the
		// connected one.
		Car.connectionToast();
		BluetoothSocket dropped = activity.mmSocket;
		// Closing the socket drops the link. Pause and resume must then open a second socket, and
		// the lswitch letter must reach the car through it, since received reads the latest
		// socket.
		dropped.close();

		controller.pause().resume();

		assertNotSame(dropped, activity.mmSocket);
		assertTrue(activity.mmSocket.isConnected());
		activity.lswitch.performClick();
		assertEquals("f", car.received());
	}

	@Test
	public void resumeThatCannotConnectTellsNotConnected() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		Car.connectionToast();
		// The reader is kept to show that a failed resume leaves the old ConnectedThread in place.
		ConnectedThread reader = activity.mConnectedThread;
		activity.mmSocket.close();
		// After leaves, every later createRfcommSocket fails to connect, so the resume cannot link
		// up.
		car.leaves();

		// Reset so that the earlier connected toast cannot pass for the new one.
		ShadowToast.reset();
		controller.pause().resume();
		assertEquals("Not connected to application.",
				ShadowToast.getTextOfLatestToast());
		assertSame(reader, activity.mConnectedThread);

		ShadowToast.reset();
		// The second round repeats the resume with Bluetooth off rather than the car out of reach.
		BluetoothAdapter.getDefaultAdapter().disable();
		controller.pause().resume();
		assertEquals("Not connected to application.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseUnregistersTheReceivers() {
		new Car("My Car", "00:11:22:33:44:55").bond();
		Robolectric.buildActivity(MainActivity.class).create().start().resume()
				.pause();

		// No receiver matching ACTION_UUID may be left once pause has run.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_UUID)));
	}

	@Test
	public void lineFromTheCarIsLoggedOnceAndWhole() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		launch();
		Car.connectionToast();

		// The line arrives in two chunks. The first is logged once under ...String:, and only the
		// chunk ending in CR LF completes the line, logged whole as hello under Data from
		// Arduino:.
		car.send("hel");
		List<LogItem> chunks = waitForLog("...String:");
		car.send("lo\r\n");
		List<LogItem> lines = waitForLog("Data from Arduino: ");

		assertEquals(1, chunks.size());
		assertEquals(1, lines.size());
		assertEquals("hello", lines.get(0).msg);
	}

	@Test
	public void failedWriteIsLogged() throws Exception {
		Car car = new Car("My Car", "00:11:22:33:44:55").bond();
		MainActivity activity = launch().get();
		Car.connectionToast();
		// Closing the sink makes the app's next write to the socket throw, which sendData catches
		// and logs under the ConnectedThread tag.
		shadowOf(car.socket()).getOutputStreamSink().close();

		activity.lswitch.performClick();

		assertTrue(ShadowLog.getLogsForTag("ConnectedThread").stream()
				.anyMatch(log -> log.msg.startsWith("write failed")));
	}

	/** Waits for the reading thread's chunk to reach the Handler and be logged under tag. */
	private static List<LogItem> waitForLog(String tag) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds: the sleep gives the reading thread
		// real time, and the idle runs the Handler message it posted to the main looper.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag(tag).isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowLog.getLogsForTag(tag);
	}
}
