/*
 * Runs on its own thread, reading the socket's input in chunks of up to 256 bytes and passing each
 * to the caller's Handler, while sendData writes from whichever thread calls it. Both streams are
 * taken from the socket once, in the constructor, and a read error or end of stream ends run for
 * good.
 */
package com.torrivo.mycar;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads what the car sends over the connected socket and hands each chunk to the Handler as
 * message what 1: a byte array of its own in obj, its count in arg1. sendData writes the command
 * letters to the car.
 */
class ConnectedThread extends Thread {

	private final InputStream mmInStream;
	private final OutputStream mmOutStream;
	private final Handler h;

	public ConnectedThread(BluetoothSocket socket, Handler handler) {
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		h = handler;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("ConnectedThread", "no streams: " + e.getMessage());
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;
	}

	public void run() {
		while (true) {
			byte[] buffer = new byte[256];
			try {
				int bytes = mmInStream.read(buffer);
				// read returns -1 once the stream has ended, so the loop stops instead of posting
				// an empty chunk.
				if (bytes < 0) {
					break;
				}
				h.obtainMessage(1, bytes, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e("ConnectedThread", "read failed: " + e.getMessage());
				break;
			}
		}
	}

	public void sendData(String message) {
		// getBytes uses the platform's default charset, giving one byte for each ASCII letter.
		byte[] msgBuffer = message.getBytes();
		try {
			mmOutStream.write(msgBuffer);
		} catch (IOException e) {
			Log.e("ConnectedThread", "write failed: " + e.getMessage());
		}
	}
}
