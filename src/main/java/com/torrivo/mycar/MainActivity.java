/*
 * Connects to a Bluetooth device named "my car", drives it by sending single-letter commands
 * through ConnectedThread, and swaps pictures to match the state it believes the car is in.
 * onCreate runs InitBlue, which either picks the bonded device or discovers and pairs it
 * (mReceiver, pairDevice). openBT then asks for its SDP UUIDs, and mmReceiver answers by starting
 * a thread that runs connectSocket. connectSocket opens RFCOMM channel 1, starts the reader thread
 * and, back on the UI thread, calls initiate to wire up the lock, light, window and start
 * controls. Incoming bytes return through handler h into sb and are logged line by line. Boolean
 * fields shared between listeners carry the start-button stages, the lamp states and the window
 * latches.
 */
package com.torrivo.mycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends Activity {

	/**
	 * Set either from the bonded devices in InitBlue or by mReceiver during discovery; openBT,
	 * mmReceiver's device check and createSocket all read it.
	 */
	BluetoothDevice mmDevice;
	/**
	 * The well-known Serial Port Profile UUID; only createBluetoothSocket reads it, while
	 * connectSocket connects by a fixed channel instead.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Null until connectSocket assigns it; onResume treats a non-null, unconnected socket as a
	 * dropped link and reconnects.
	 */
	BluetoothSocket mmSocket;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Assigned only after connect() returns, and initiate is reached only after that, so the
	 * listeners initiate installs always find it set.
	 */
	ConnectedThread mConnectedThread;
	ImageView firststart;
	Intent discovery = null;
	Intent uuidintent = null;
	/**
	 * Holds received text across handler messages until a CRLF arrives; only handler h touches it,
	 * on the main thread.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * running and acc hold the start button's stage; sent is true from the press that sends "d"
	 * until its release; ran records that "b" went out during that hold, so the release sends "c".
	 */
	boolean running;
	boolean sent;
	boolean ran;
	/**
	 * pressed is shared by both window buttons; ldown and lup mark a latched travel, block both
	 * hold loops, and are cleared only by the opposite button's click.
	 */
	boolean pressed, ldown, lup;
	RelativeLayout controls, gir;
	ImageView home;
	ViewFlipper vf;
	boolean acc;
	ImageView llight;
	ToggleButton low;
	Button hl, fl;
	View child;
	Switch lswitch;
	/**
	 * highbeam and foglight mirror the lamps toggled by highbeam() and fogLight(); the start*
	 * flags copy the start-option check marks for getItReady.
	 */
	boolean foglight, highbeam, current, startcurrent, startLight, startLow,
			startHigh, startFog;

	int counter;

	/**
	 * Created on the main thread and handed to every ConnectedThread, so reads arrive here as
	 * messages with what 1.
	 */
	Handler h;
	byte[] readBuffer;
	int readBufferPosition;
	Thread workerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		llight = (ImageView) findViewById(R.id.llight);
		low = (ToggleButton) findViewById(R.id.toggleButton1);
		hl = (Button) findViewById(R.id.Button02);
		fl = (Button) findViewById(R.id.Button03);
		lswitch = (Switch) findViewById(R.id.lightSwitch);
		vf = (ViewFlipper) findViewById(R.id.viewFlipper1);
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					byte[] readBuf = (byte[]) msg.obj;
					// arg1 is taken as the count of valid bytes in readBuf; the bytes are decoded
					// with the platform's default charset.
					String strIncom = new String(readBuf, 0, msg.arg1);
					Log.d("...String:", strIncom);
					sb.append(strIncom);
					// determine the end-of-line

					int endOfLineIndex = sb.indexOf("\r\n");

					// A line is taken once its CRLF has come; an empty line is taken too, so that
					// it leaves the buffer.
					if (endOfLineIndex >= 0) {

						// extract string

						String sbprint = sb.substring(0, endOfLineIndex);

						// The whole buffer is emptied, not only up to the line end: with sb
						// holding "ok\r\n", the log shows "ok" and sb becomes empty.
						sb.delete(0, sb.length());

						Log.d("Data from Arduino: ", sbprint);
					}
					break;
				}
			};

		};
			
		// InitBlue blocks until the adapter is on; the control listeners are installed later by
		// initiate, once a socket exists.
		setupTabs();
		InitBlue();

	}

	/**
	 * The TabHost is found by id, so setup() must run before addTab; the three tabs show the
	 * layouts tab1, tab2 and tab3.
	 */
	private void setupTabs() {
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost); // initiate
																// TabHost

		tabHost.setup();

		// create the TabSpec for the LOCK tab
		TabSpec lockTabSpec = tabHost.newTabSpec("LOCK");
		lockTabSpec.setContent(R.id.tab1);
		lockTabSpec.setIndicator("LOCK");

		// create the TabSpec for the LIGHT tab
		TabSpec lightTabSpec = tabHost.newTabSpec("LIGHT");
		lightTabSpec.setContent(R.id.tab2);
		lightTabSpec.setIndicator("LIGHT");

		// create the TabSpec for the WINDOW tab
		TabSpec windowTabSpec = tabHost.newTabSpec("WINDOW");
		windowTabSpec.setContent(R.id.tab3);
		windowTabSpec.setIndicator("WINDOW");

		tabHost.addTab(lockTabSpec);
		tabHost.addTab(lightTabSpec);
		tabHost.addTab(windowTabSpec);

		// After the three addTab calls n is 3; each indicator built from a string has a title
		// TextView, which the loop turns white at size 22.
		int n = tabHost.getTabWidget().getChildCount();

		/********************** To set Tab view Look **************************/
		for (int i = 0; i < n; i++) {

			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);

			tv.setTextColor(Color.WHITE);
			tv.setTextSize(22);
		}
	}

	/**
	 * Called once, on the UI thread, by connectSocket. The fields it finds here (firststart, home,
	 * controls, gir) are assigned only now, so start, stop and startCurrent depend on it having
	 * run.
	 */
	void initiate() {
		setupLockSystem();
		setupLightSystem();
		setupWindowSystem();
		setupStartOptions();

		firststart = (ImageView) findViewById(R.id.ss);
		home = (ImageView) findViewById(R.id.home);
		controls = (RelativeLayout) findViewById(R.id.cll);
		gir = (RelativeLayout) findViewById(R.id.GIR);

		firststart.setSoundEffectsEnabled(false);
		home.setSoundEffectsEnabled(false);
		controls.setSoundEffectsEnabled(false);

		View.OnClickListener onShortPress = new View.OnClickListener() {
			public void onClick(View v) {
				if (!running) {
					Log.d("click", "click");
					start(v);

				}
			}

		};

		View.OnLongClickListener onLongPress = new View.OnLongClickListener() {

			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (sent) {
							mConnectedThread.sendData("b");
							Log.d("sending", "data for on");
							ran = true;

						}
					}
				}, 2000);
				return stop(v);

			}
		};
		// Acts only in the running stage, reached by the press that sent "d". For example, a press
		// sends "d", the long click fires after the system delay, and 2 s later "b" goes out only
		// if sent is still true, that is, the finger is still down.
		firststart.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				if (acc) {
					if (running) {
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (sent) {
									mConnectedThread.sendData("b");
									Log.d("sending", "data for on");
									ran = true;

								}
							}
						}, 2000);
					}
				}
				return true;
			}
		});
		// v.onTouchEvent runs first so the view still detects long clicks, and true is returned
		// for down and up. Press cycle: the first press sends "x" and sets acc; the second sends
		// "d" and sets running and sent; the third sends "e" then "z" and clears acc and running,
		// so the next press starts over with "x".
		firststart.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean result = v.onTouchEvent(event);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// sent is cleared on every ACTION_UP, so a fresh press normally takes this
					// branch.
					if (!sent) {

						if (!acc) {
							mConnectedThread.sendData("x");
							acc = true;
							Log.d("ACC", "ACC");

						} else {
							if (!running) {
								sent = true;
								running = true;
								mConnectedThread.sendData("d");
								firststart.setImageDrawable(getResources()
										.getDrawable(R.drawable.acc));
								Log.d("sending", "data IGN for on");
								break;
							} else if (running) {
								mConnectedThread.sendData("e");
								firststart.setImageDrawable(getResources()
										.getDrawable(R.drawable.stoppp));
								Log.d("sending", "data IGN for off");
								mConnectedThread.sendData("z");
								acc = false;
								running = false;
								Log.d("sending", "data ACC for off");

							}
						}
					} else {
						return result;
					}
					break;
				// Releasing always clears sent, which stops the pending long-press runnable from
				// sending; if "b" already went out, "c" follows and the start picture returns.
				case MotionEvent.ACTION_UP:
					sent = false;
					if (ran) {
						mConnectedThread.sendData("c");
						firststart.setImageDrawable(getResources().getDrawable(
								R.drawable.start));
						Log.d("CAR RUNNING", "STARTER OFF");
						ran = false;
					}

					break;
				default:
					return result;
				}
				return true;
			}
		});

		// home shows flipper page 0 and controls page 1; a long press on gir shows page 2, while a
		// plain tap on gir applies the checked start options.
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vf.setDisplayedChild(0);
			}
		});
		controls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vf.setDisplayedChild(1);
			}
		});
		 gir.setOnLongClickListener(new View.OnLongClickListener() {
		 public boolean onLongClick(View arg0) {
		 vf.setDisplayedChild(2);
		 return true;
		 }
		 });
		 gir.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View arg0) {
		 getItReady();
		 }
		 });

	}

	private void setupStartOptions() {
		// A tap on a start option toggles its check; getItReady applies the checked ones.
		View.OnClickListener onOption = new View.OnClickListener() {
			public void onClick(View v) {
				CheckedTextView option = (CheckedTextView) v;
				option.toggle();
				// Each flag takes the view's state after toggle, so flag and check mark stay
				// equal; any other id changes nothing.
				switch (v.getId()) {
				case R.id.checkedTextView1:
					startcurrent = option.isChecked();
					break;
				case R.id.CheckedTextView01:
					startLight = option.isChecked();
					break;
				case R.id.CheckedTextView02:
					startLow = option.isChecked();
					break;
				case R.id.CheckedTextView03:
					startHigh = option.isChecked();
					break;
				case R.id.CheckedTextView04:
					startFog = option.isChecked();
					break;
				}
			}
		};
		findViewById(R.id.checkedTextView1).setOnClickListener(onOption);
		findViewById(R.id.CheckedTextView01).setOnClickListener(onOption);
		findViewById(R.id.CheckedTextView02).setOnClickListener(onOption);
		findViewById(R.id.CheckedTextView03).setOnClickListener(onOption);
		findViewById(R.id.CheckedTextView04).setOnClickListener(onOption);
	}

	/**
	 * Sends "d" and shows the acc picture but sets neither running nor sent, so the start button's
	 * touch stages are untouched.
	 */
	protected void startCurrent() {
		mConnectedThread.sendData("d");
		firststart.setImageDrawable(getResources().getDrawable(R.drawable.acc));

	}

	/**
	 * Lock and unlock only swap the llock picture; neither sends a command.
	 */
	private void setupLockSystem() {
		final Button lock = (Button) findViewById(R.id.lock01);
		final Button unlock = (Button) findViewById(R.id.unlock);
		final ImageView llock = (ImageView) findViewById(R.id.llock);
		lock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				llock.setImageDrawable(getResources().getDrawable(
						R.drawable.locked));

			}
		});
		unlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				llock.setImageDrawable(getResources().getDrawable(
						R.drawable.loo));

			}
		});

	}

	private void setupLightSystem() {
		lswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking low first fires low's listener when it was on. So turning the switch
				// off sends "i", clears high and fog, and then sends "g"; turning it on with low
				// already off sends only "f".
				low.setChecked(false);
				if (isChecked) {
					mConnectedThread.sendData("f");
					low.setEnabled(true);

				} else {
					mConnectedThread.sendData("g");
					low.setEnabled(false);
				}

			}
		});

		low.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean on) {
				if (on) {
					v.setBackgroundColor(Color.parseColor("#0099CC"));

					mConnectedThread.sendData("h");

					llight.setImageDrawable(getResources().getDrawable(
							R.drawable.kial));

				} else {
					// Clearing the flags here means the next highbeam or fogLight call after low
					// comes back sends its "on" letter.
					highbeam = false;
					foglight = false;
					mConnectedThread.sendData("i");
					llight.setImageDrawable(getResources().getDrawable(
							R.drawable.kia4));

					v.setBackgroundColor(Color.BLACK);
					hl.setBackgroundColor(Color.BLACK);
					fl.setBackgroundColor(Color.BLACK);

				}
			}

		});

		// The hl and fl buttons act only while low is checked; getItReady calls highbeam and
		// fogLight directly, without this check.
		hl.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (low.isChecked()) {
					highbeam(v);

				}
			}
		});
		fl.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (low.isChecked()) {
					fogLight(v);

				}
			}
		});

	}

	/**
	 * The switch is set before low because the switch's listener unchecks low. setChecked fires a
	 * listener only on a change, so an already-on switch sends nothing. highbeam and fogLight
	 * toggle, so startHigh switches an already-lit high beam off.
	 */
	public void getItReady() {
		if (startcurrent) {
			startCurrent();
		}
		if (startLight) {
			lswitch.setChecked(true);
		}
		if (startLow) {
			low.setChecked(true);
		}
		if (startHigh) {
			highbeam(hl);
		}
		if (startFog) {
			fogLight(fl);
		}

	}

	/**
	 * The picture depends on both flags: kialh is high only, kiaall is high and fog, kiafl is fog
	 * only, and kial is neither. For example, with fog on and high off, a call sends "j", shows
	 * kiaall and sets highbeam.
	 */
	protected void highbeam(View v) {
		if (!highbeam) {
			mConnectedThread.sendData("j");
			v.setBackgroundColor(Color.parseColor("#0099CC"));
			if (!foglight) {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kialh));
			} else {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kiaall));
			}
			
			highbeam = true;
		} else {
			mConnectedThread.sendData("k");
			v.setBackgroundColor(Color.BLACK);
			if (!foglight) {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kial));
			} else {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kiafl));
			}
			
			highbeam = false;

		}

	}

	/**
	 * Mirrors highbeam with "l" and "m", using the same four pictures keyed by both flags.
	 */
	protected void fogLight(View v) {
		if (!foglight) {
			mConnectedThread.sendData("l");
			v.setBackgroundColor(Color.parseColor("#0099CC"));
			if (highbeam) {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kiaall));
			} else {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kiafl));
			}
			
			foglight = true;
		} else {
			mConnectedThread.sendData("m");
			v.setBackgroundColor(Color.BLACK);
			if (highbeam) {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kialh));
			} else {
				llight.setImageDrawable(getResources().getDrawable(
						R.drawable.kial));
			}
			foglight = false;
		}

	}

	/**
	 * The window picture's top padding stands for its position, from 0 to 100, moved 5 per 50 ms
	 * tick, so a full travel takes 20 ticks, about 1 s. Each of the four handlers carries one
	 * loop, so each loop can be cancelled alone.
	 */
	private void setupWindowSystem() {
		Button winup = (Button) findViewById(R.id.winUP);
		Button winDown = (Button) findViewById(R.id.winDOWN);

		final ImageView window = (ImageView) findViewById(R.id.window);

		final Handler downHold = new Handler();
		final Handler downLatch = new Handler();
		final Handler upLatch = new Handler();
		final Handler upHold = new Handler();

		winup.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on up halts a latched downward travel. ldown stays true until the
				// click on release, so the hold loop this same press starts sees ldown and stops:
				// the stopping tap moves nothing.
				downLatch.removeCallbacksAndMessages(null);
				boolean result = v.onTouchEvent(event);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					pressed = true;

					upHold.postDelayed(new Runnable() {
						public void run() {
							if (pressed && !ldown && !lup) {
								// pad > -1 admits 0: from 5 the loop sets 0, and from 0 it
								// computes -5 and leaves the padding, but it keeps rescheduling
								// every 50 ms while held.
								int pad = window.getPaddingTop() - 5;
								if (pad > -1) {
									window.setPadding(0, pad, 0, 0);
								}
								upHold.postDelayed(this, 50);
							}

						}
					}, 0);

					break;
				case MotionEvent.ACTION_UP:
					pressed = false;
					upHold.removeCallbacksAndMessages(null);
					break;
				default:
					return result;
				}
				return true;
			}
		});
		// Delivered on release after a short press, and also after a long press, because the
		// long-click listeners return false.
		winup.setOnClickListener((new View.OnClickListener() {

			public void onClick(View v) {
				if (ldown) {
					downLatch.removeCallbacksAndMessages(null);
					ldown = false;
				}
			}
		}));
		winDown.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Mirrors winup: any touch on down halts a latched upward travel, and lup blocks
				// this press's hold loop until the click clears it.
				upLatch.removeCallbacksAndMessages(null);
				boolean result = v.onTouchEvent(event);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					pressed = true;

					downHold.postDelayed(new Runnable() {
						public void run() {
							if (pressed && !lup && !ldown) {
								int pad = window.getPaddingTop() + 5;
								// The downward hold stops rescheduling at the end: from 95 it sets
								// 100 and posts again; from 100 it computes 105 and stops.
								if (pad < 101) {
									window.setPadding(0, pad, 0, 0);
									downHold.postDelayed(this, 50);
								}
							}
						}
					}, 0);

					break;
				case MotionEvent.ACTION_UP:
					pressed = false;
					downHold.removeCallbacksAndMessages(null);
					break;
				default:
					return result;
				}
				return true;
			}
		});
		winDown.setOnClickListener((new View.OnClickListener() {

			public void onClick(View arg0) {
				if (lup) {
					upLatch.removeCallbacksAndMessages(null);
					lup = false;
				}

			}
		}));
		// A long press latches downward travel: ldown is set, every other loop is cancelled, and
		// downLatch runs on to 100 after release. Returning false lets the click be delivered on
		// release as well.
		winDown.setOnLongClickListener((new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {
				ldown = true;

				downHold.removeCallbacksAndMessages(null);
				upHold.removeCallbacksAndMessages(null);
				// lup is left as it is; this button's own click on release clears it.
				downLatch.removeCallbacksAndMessages(null);

				downLatch.postDelayed(new Runnable() {
					public void run() {
						int pad = window.getPaddingTop() + 5;
						if (pad < 101) {
							window.setPadding(0, pad, 0, 0);
							downLatch.postDelayed(this, 50);
						} else {
							downLatch.removeCallbacksAndMessages(null);
						}
					}
				}, 0);
				return false;
			}
		}));
		// Latches upward travel to 0, mirroring winDown. lup stays true after the latch ends, so
		// it blocks both hold loops until winDown's next click clears it.
		winup.setOnLongClickListener((new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {
				lup = true;
				upHold.removeCallbacksAndMessages(null);
				downHold.removeCallbacksAndMessages(null);
				upLatch.removeCallbacksAndMessages(null);

				upLatch.postDelayed(new Runnable() {
					public void run() {
						int pad = window.getPaddingTop() - 5;

						if (pad > -1) {
							window.setPadding(0, pad, 0, 0);
							upLatch.postDelayed(this, 50);
						} else {
							upLatch.removeCallbacksAndMessages(null);
						}
					}
				}, 0);
				return false;
			}
		}));
	}

	/**
	 * Polls getState with no pause, on the main thread, until STATE_ON, then makes one pass over
	 * the bonded devices and breaks out of the loop. Discovery starts when nothing is bonded or no
	 * name matches.
	 */
	void InitBlue() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!bluetoothAdapter.isEnabled()) {
			// enable() returns before the adapter is on; the loop below waits for it.
			bluetoothAdapter.enable();

		}

		// busy-wait until the adapter is on
		while (true) {
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter
						.getBondedDevices();
				if (pairedDevices.size() > 0) {
					boolean paired = false;
					for (BluetoothDevice bt : pairedDevices) {
						// A bonded device named "my car", in any letter case, skips discovery and
						// goes straight to openBT.
						if (bt.getName().equalsIgnoreCase("my car")) {

							Log.d("pairred", "paired it");
							paired = true;

							try {
								mmDevice = bt;
								openBT();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (!paired) {
						discover();
					}

				} else {
					discover();
				}
				break;
			} else {
				continue;
			}
		}

	}

	/**
	 * Starts an inquiry and registers mReceiver for found devices; onPause, onStop and
	 * onBackPressed unregister it.
	 */
	void discover() {

		bluetoothAdapter.startDiscovery();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		discovery = this.registerReceiver(mReceiver, filter);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Calling equalsIgnoreCase on the literal makes a device with a null name compare
				// false rather than throw.
				if ("my car".equalsIgnoreCase(device.getName())) {
					mmDevice = device;

				} else {
					return;
				}
				// pairDevice runs inside onReceive, on the main thread, and waits there for
				// bonding to finish before calling openBT.
				pairDevice(device);
				Log.d("found it", device.getName());

			}
		}
	};

	/**
	 * When running, it sends "c" if the socket is connected (otherwise it shows a toast), then
	 * resets the picture and running and returns true. When not running, it does nothing and
	 * returns false.
	 */
	boolean stop(View v) {

		if (running) {
			Log.d("Long", "Long");
			if (mmSocket != null && mmSocket.isConnected()) {
				mConnectedThread.sendData("c");
				Log.d("sending", "data for off");
			} else {
				Toast.makeText(this, "Socket disconnected.", Toast.LENGTH_LONG)
						.show();

			}

			firststart.setImageDrawable(getResources().getDrawable(
					R.drawable.stoppp));
			running = false;
			return true;
		}
		return false;

	}

	@SuppressLint("NewApi")
	void openBT() throws IOException {

		// The SDP query answers asynchronously with ACTION_UUID, which mmReceiver handles once it
		// is registered below.
		mmDevice.fetchUuidsWithSdp();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_UUID);
		uuidintent = this.registerReceiver(mmReceiver, filter);

	}

	
	private BroadcastReceiver mmReceiver = new BroadcastReceiver() {
		@SuppressLint("InlinedApi")
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice deviceExtra = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Parcelable[] uuidExtra = intent
					.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

			// Only the car's first answer connects; answers for other devices, and repeats, are
			// left alone.
			if (!mmDevice.equals(deviceExtra)) {
				return;
			}
			// Unregistering and nulling the field makes sure the connect thread starts only once,
			// and lets the lifecycle cleanup skip this receiver.
			unregisterReceiver(this);
			mmReceiver = null;

			// connect() blocks, so connectSocket runs on a thread of its own and the screen stays
			// free.
			new Thread() {
				public void run() {
					try {
						// The reported UUIDs are not used to choose the channel; connectSocket
						// connects on channel 1 whatever the fetch returned.
						connectSocket("");
					} catch (IOException | IllegalArgumentException
							| NoSuchMethodException | IllegalAccessException
							| InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}.start();

			// A failed fetch brings no UUIDs.
			for (int i = 0; uuidExtra != null && i < uuidExtra.length; i++) {
				Log.d("", uuidExtra[i].toString());

			}

		}
	};

	/**
	 * Calls createRfcommSocket(int) by reflection for channel 1. It returns null below API 10 or
	 * when reflection fails, and every caller tests for null.
	 */
	private BluetoothSocket createSocket() {
		BluetoothSocket bsp = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				final Class<?> clazz = mmDevice.getClass();
				final Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };

				final Method m = clazz.getMethod(
						"createRfcommSocket", paramTypes);
				final Object[] params = new Object[] { Integer.valueOf(1) };

				bsp = (BluetoothSocket) m.invoke(mmDevice, params);
				return bsp;

			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException | NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return bsp;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts only on a socket that exists but is not connected. connect() here runs on the main
		// thread and blocks. initiate is not called again, so the listeners from the first
		// connection stay and use the new mConnectedThread.
		if (mmSocket != null && !mmSocket.isConnected()) {

			mmSocket = createSocket();

			bluetoothAdapter.cancelDiscovery();

			// The reading thread starts only on a socket that has connected.
			try {
				if (mmSocket != null) {
					mmSocket.connect();
					mConnectedThread = new ConnectedThread(mmSocket, h);

					mConnectedThread.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (mmSocket != null && mmSocket.isConnected()) {
				Toast.makeText(this, "connected", Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(this, "Not connected to application.",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Looks up the RFCOMM channel through SDP by MY_UUID, instead of using the fixed channel that
	 * createSocket uses.
	 */
	private BluetoothSocket createBluetoothSocket(BluetoothDevice device)
			throws IOException {

		return device.createRfcommSocketToServiceRecord(MY_UUID);

	}

	@SuppressLint("NewApi")
	void connectSocket(String uuid) throws IOException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {

		// Runs on the worker thread that mmReceiver starts; mmSocket is assigned before connect(),
		// so it is non-null and unconnected while connect() is still blocking.
		mmSocket = createSocket();

		bluetoothAdapter.cancelDiscovery();

		// connect() blocks until it succeeds or throws, so connectSocket is called on a thread of
		// its own. If it throws, initiate() is never reached and the control screens keep no
		// listeners.
		if (mmSocket != null) {
			mmSocket.connect();
			mConnectedThread = new ConnectedThread(mmSocket, h);

			mConnectedThread.start();
		}

		// The controls and the toast belong to the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Null here only when createSocket failed; a failed connect() has already left the
				// method through its exception.
				if (mmSocket != null) {
					initiate();
					Toast.makeText(MainActivity.this, "connected",
							Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(MainActivity.this,
							"Not connected to application.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	/**
	 * When connected, it sets running and shows acc, and 2 s later sends "b" and shows start. The
	 * local h shadows the field h, so the line reader is not used here.
	 */
	@SuppressLint("NewApi")
	void start(View v) {
		if (mmSocket != null && mmSocket.isConnected()) {
			running = true;

			firststart.setImageDrawable(getResources().getDrawable(
					R.drawable.acc));
			Handler h = new Handler();
			Runnable r = new Runnable() {
				// start the car and reset the currently displayed image
				public void run() {
					mConnectedThread.sendData("b");
					Log.d("sending", "data for on");

					firststart.setImageDrawable(getResources().getDrawable(
							R.drawable.start));

				}
			};

			// reset the image after 2 seconds
			h.postDelayed(r, 2000);

		} else {
			Toast.makeText(this, "Socket disconnected.", Toast.LENGTH_LONG)
					.show();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The bond is requested through the non-public createBond method by reflection. Once bonded,
	 * openBT connects; a pairing that falls back from bonding to none (declined or failed) ends the
	 * wait. Any failure, including a missing method, is only logged.
	 */
	private void pairDevice(BluetoothDevice device) {
		try {
			Log.d("pairDevice()", "Start Pairing...");
			Method m = device.getClass().getMethod("createBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
			boolean bonding = false;
			// Bond states NONE, BONDING, BONDED end in openBT; NONE, BONDING, NONE returns. The
			// loop polls with no delay, on the thread running mReceiver's onReceive.
			do {
				if (device.getBondState() != BluetoothDevice.BOND_NONE
						&& device.getBondState() != BluetoothDevice.BOND_BONDING) {
					break;
				}
				bonding |= device.getBondState() == BluetoothDevice.BOND_BONDING;
				if (bonding && device.getBondState() == BluetoothDevice.BOND_NONE) {
					return;
				}
				Log.d("pairDevice()", "Pairing finished.");
			} while (device.getBondState() != BluetoothDevice.BOND_BONDED);
			openBT();

		} catch (Exception e) {
			Log.e("pairDevice()", e.toString());
		}
	}

	/**
	 * Calls the non-public removeBond by reflection; any failure is only logged.
	 */
	private void unpairDevice(BluetoothDevice device) {
		try {
			Log.d("unpairDevice()", "Start Un-Pairing...");
			Method m = device.getClass().getMethod("removeBond",
					(Class[]) null);
			m.invoke(device, (Object[]) null);
			Log.d("unpairDevice()", "Un-Pairing finished.");
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
	 * ignored here for that receiver alone. Nulling the field makes later pause, stop or back calls
	 * skip it.
	 */
	public void onStop() {

		super.onStop();
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (mmReceiver != null) {
				unregisterReceiver(mmReceiver);
				mmReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Runs the same receiver cleanup as onStop, after the default back handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (mmReceiver != null) {
				unregisterReceiver(mmReceiver);
				mmReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Runs the same cleanup as onStop, and runs before it, so onStop usually finds both fields
	 * null. After a pause that comes before the UUID answer, no receiver is left to start
	 * connectSocket.
	 */
	public void onPause() {

		super.onPause();
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}
		try {
			if (mmReceiver != null) {
				unregisterReceiver(mmReceiver);
				mmReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}

	}
}
