/*
 * Keeps no state of its own: every setting and the socket live in the ShadowPhoneDevice that
 * Robolectric attaches to device. received and send act on whichever socket the app created last.
 */
package com.torrivo.mycar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the car: the Bluetooth serial module of its Arduino, a device that offers the
 * serial port service. It is bonded with the phone, or answers the phone's discovery when in
 * range. Once the app has connected, it reads the command letters that the app writes and sends
 * text back through the socket.
 */
public class Car {

	public static final ParcelUuid SERIAL_PORT = ParcelUuid
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothDevice device;

	public Car(String name, String address) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setUuids(new ParcelUuid[] { SERIAL_PORT });
	}

	/** Pairs the car with the phone, as done once in the phone's settings. */
	public Car bond() {
		device.createBond();
		return this;
	}

	/** Turns down the phone's pairing request. */
	public Car declinesPairing() {
		phone().declines = true;
		return this;
	}

	/** Takes a second to answer a connection. */
	public Car slowToAnswer() {
		phone().slow = true;
		return this;
	}

	/** Drives out of reach: connections fail from now on. */
	public void leaves() {
		phone().away = true;
	}

	/** Answers a running discovery, as a car in range does. */
	public void inRange() {
		if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			RuntimeEnvironment.getApplication().sendBroadcast(found);
		}
	}

	/**
	 * Runs the phone's main thread, for up to five seconds, until the app shows the toast that
	 * tells how its connection went, and returns it (null if none came).
	 */
	public static String connectionToast() throws InterruptedException {
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The letters that the app has written since the last call. */
	public String received() throws IOException {
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	/** Writes text to the app, as the Arduino's serial port does. */
	public void send(String text) throws IOException {
		OutputStream feeder = shadowOf(socket()).getInputStreamFeeder();
		feeder.write(text.getBytes());
		feeder.flush();
	}

	/** The socket that the app opened to the car last. */
	public BluetoothSocket socket() {
		return phone().socket;
	}

	private ShadowPhoneDevice phone() {
		return (ShadowPhoneDevice) Shadow.extract(device);
	}
}
