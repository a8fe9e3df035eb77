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
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for what the phone's Bluetooth service does and Robolectric lacks. The SDP query that
 * fetchUuidsWithSdp starts is answered later on the main thread by the ACTION_UUID broadcast with
 * the device's UUIDs, as Android does; createBond completes the bond, as a phone does once pairing
 * is accepted. It keeps the RFCOMM socket last opened to the device for the car stand-in.
 */
@Implements(BluetoothDevice.class)
public class ShadowPhoneDevice extends ShadowBluetoothDevice {

	@RealObject
	BluetoothDevice device;
	BluetoothSocket socket;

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
		setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(
				adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return true;
	}

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
		socket = reflector(DeviceReflector.class, device).createRfcommSocket(channel);
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createRfcommSocket(int channel) throws IOException;
	}
}
