/*
 * Flags set through Car steer createBond, getBondState and createRfcommSocket, and socket records
 * what createRfcommSocket returned last. The socket itself still comes from BluetoothDevice's own
 * createRfcommSocket, called through the Direct reflector so that this shadow is bypassed.
 */
package com.torrivo.mycar;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for what the phone's Bluetooth service does and Robolectric lacks. The SDP query that
 * fetchUuidsWithSdp starts is answered later on the main thread by the ACTION_UUID broadcast with
 * the device's UUIDs, as Android does; createBond completes the bond, as a phone does once pairing
 * is accepted. It keeps the RFCOMM socket last opened to the device for the car stand-in. A device
 * that declines pairing, answers a connection late, or is out of reach behaves so here.
 */
@Implements(BluetoothDevice.class)
public class ShadowPhoneDevice extends ShadowBluetoothDevice {

	@RealObject
	BluetoothDevice device;
	BluetoothSocket socket;
	boolean declines, slow, away;
	long declinedAt;

	@Implementation
	protected boolean fetchUuidsWithSdp() {
		final Intent answer = new Intent(BluetoothDevice.ACTION_UUID);
		answer.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		answer.putExtra(BluetoothDevice.EXTRA_UUID, getUuids());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				RuntimeEnvironment.getApplication().sendBroadcast(answer);
			}
		});
		return true;
	}

	@Implementation
	protected boolean createBond() {
		if (declines) {
			setBondState(BluetoothDevice.BOND_BONDING);
			declinedAt = System.nanoTime() + 100000000L;
			return true;
		}
		setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(
				adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return true;
	}

	/** A declined pairing shows as bonding until the refusal comes, a tenth of a second later. */
	@Implementation
	protected int getBondState() {
		if (declines && System.nanoTime() > declinedAt) {
			setBondState(BluetoothDevice.BOND_NONE);
		}
		return super.getBondState();
	}

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
		socket = reflector(DeviceReflector.class, device).createRfcommSocket(channel);
		final ShadowBluetoothSocket link = shadowOf(socket);
		if (away) {
			link.setConnectException(new IOException("page timeout"));
			socket.close();
		} else if (slow) {
			// connect() waits a second for the device to answer.
			link.blockConnect();
			new Thread() {
				public void run() {
					// Robolectric's SystemClock.sleep only moves its clock on.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					link.unblockConnect();
				}
			}.start();
		}
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createRfcommSocket(int channel) throws IOException;
	}
}
