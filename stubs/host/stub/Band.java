/*
 * Stand-in for the E3 wristband, a device that can't be had here. It rides on Robolectric's
 * Bluetooth shadows: it shows up in a scan as EADONGE3S with its MAC, accepts GATT connections
 * with a command service (commands and replies on one characteristic, plus the destroy
 * characteristic) and an OAD service (identify and block characteristics), and answers the
 * commands in the app's frame format (A5 len cmd ... xor): battery, version, the eight packets of
 * a day computed from the hourly step counts it was given, the call and PM lights, the destroy
 * frame (it drops the link and restarts on image A), and the firmware identify/block exchange.
 * The tests and the start command set it up; the app's own code never starts it.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Band {

	public static final String NAME = "EADONGE3S";
	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID TARGET = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID DESTROY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String mac;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Battery level in percent. */
	public int battery = 80;
	/** Firmware version, three digits and the running image: "1.24A". */
	public String version = "1.24A";
	/** Hourly step counts (24 values) of each day it recorded, by "yyyy-MM-dd". */
	public final Map<String, int[]> days = new HashMap<String, int[]>();
	/** Days whose memory can't be read: asking for one gets an error frame. */
	public final Set<String> unreadable = new HashSet<String>();
	/** Every day the app asked for, oldest first. */
	public final List<String> askedDays = new ArrayList<String>();
	/** Every command written to it, oldest first. */
	public final List<byte[]> commands = new ArrayList<byte[]>();
	/** The lights the app has switched on. */
	public boolean callLight, pmLight;
	/** After this many firmware blocks the band drops the link (a failing upgrade); -1 never. */
	public int dropAfterBlocks = -1;
	/** The firmware image received through OAD. */
	public final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private int imageWords;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	private Band(Context context, String mac) {
		this.mac = mac;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Puts a band near a phone with Bluetooth LE. */
	public static Band install(Context context, String mac) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		return new Band(context, mac);
	}

	/** The band's advertisement, seen by every scan that is running. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -55, new byte[0]);
		}
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** The link drops, as when the band goes out of range. */
	public void dropLink() {
		final BluetoothGatt g = gatt;
		gatt = null;
		if (g != null) {
			shadowOf(g).notifyDisconnection(mac);
		}
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, boolean notify) {
		int properties = BluetoothGattCharacteristic.PROPERTY_WRITE
				| (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		if (notify) {
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(c);
		return c;
	}

	/** A new GATT connection from the phone: offer the services and accept it. */
	private void accept(final BluetoothGatt connection) {
		final ShadowBluetoothGatt shadow = shadowOf(connection);
		BluetoothGattService commands = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		shadow.allowCharacteristicNotification(characteristic(commands, TARGET, true));
		characteristic(commands, DESTROY, false);
		BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		shadow.allowCharacteristicNotification(characteristic(oad, IDENTIFY, true));
		shadow.allowCharacteristicNotification(characteristic(oad, BLOCK, true));
		shadow.addDiscoverableService(commands);
		shadow.addDiscoverableService(oad);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				received(c, c.getValue().clone());
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				gatt = connection;
				shadow.notifyConnection(mac);
			}
		});
	}

	/** Sends a notification on a characteristic, after the write that caused it has returned. */
	private void notify(final BluetoothGattCharacteristic c, final byte[] value) {
		final BluetoothGatt g = gatt;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (g == gatt && g != null) {
					c.setValue(value);
					app.onCharacteristicChanged(g, c, value);
				}
			}
		});
	}

	/** A frame: A5, total length, command, payload, XOR of all bytes before it. */
	static byte[] frame(int cmd, byte... payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) 0xA5;
		f[1] = (byte) f.length;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, payload.length);
		for (int i = 0; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	private void received(BluetoothGattCharacteristic c, byte[] v) {
		if (gatt == null) {
			return;
		}
		commands.add(v);
		UUID uuid = c.getUuid();
		if (uuid.equals(TARGET) && v.length >= 4 && v[0] == (byte) 0xA5) {
			command(c, v);
		} else if (uuid.equals(DESTROY) && v.length == 4 && v[0] == (byte) 0xAA) {
			// image B is erased: the band restarts on image A and the link drops meanwhile
			version = version.substring(0, 4) + "A";
			main.post(new Runnable() {
				@Override
				public void run() {
					dropLink();
				}
			});
		} else if (uuid.equals(IDENTIFY)) {
			identify(c, v);
		} else if (uuid.equals(BLOCK) && v.length == 18) {
			block(c, v);
		}
	}

	private void command(BluetoothGattCharacteristic c, byte[] v) {
		switch (v[2]) {
		case 0x07:
			notify(c, frame(0x07, (byte) battery));
			break;
		case 0x0A:
			notify(c, frame(0x0A, version.getBytes()));
			break;
		case 0x03:
			callLight = v[3] == 1;
			notify(c, frame(0x03, (byte) 0));
			break;
		case 0x05:
			pmLight = v[3] == 1;
			notify(c, frame(0x05, (byte) 0));
			break;
		case 0x17:
			String day = String.format("%04d-%02d-%02d", 2000 + v[3], v[4], v[5]);
			askedDays.add(day);
			if (unreadable.contains(day)) {
				notify(c, frame(0x17, (byte) 1));
				break;
			}
			int[] hours = days.containsKey(day) ? days.get(day) : new int[24];
			for (int packet = 0; packet < 8; packet++) {
				byte[] payload = new byte[15];
				payload[0] = (byte) packet;
				payload[1] = v[4];
				payload[2] = v[5];
				for (int h = 0; h < 3; h++) {
					int steps = hours[packet * 3 + h];
					payload[3 + h * 4] = (byte) steps;
					payload[4 + h * 4] = (byte) (steps >> 8);
				}
				notify(c, frame(0x17, payload));
			}
			break;
		}
	}

	/** The running image's header: version word (bit 0: image B) and length in words. */
	private byte[] imageHeader() {
		int number = Integer.parseInt(version.substring(0, 1) + version.substring(2, 4));
		int ver = number * 2 + (version.endsWith("B") ? 1 : 0);
		return new byte[] { (byte) ver, (byte) (ver >> 8), 0, 0x10 };
	}

	private void identify(BluetoothGattCharacteristic c, byte[] v) {
		if (v.length == 1) {
			// asked for the image type that is running: answer with its header
			if (v[0] == (version.endsWith("B") ? 1 : 0)) {
				notify(c, imageHeader());
			}
		} else if (v.length >= 8) {
			// the header of the image about to be sent
			received.reset();
			imageWords = (v[2] & 0xff) | (v[3] & 0xff) << 8;
		}
	}

	private void block(BluetoothGattCharacteristic c, byte[] v) {
		int index = (v[0] & 0xff) | (v[1] & 0xff) << 8;
		if (index * 16 != received.size()) {
			return;
		}
		received.write(v, 2, 16);
		if (dropAfterBlocks >= 0 && index + 1 >= dropAfterBlocks) {
			dropLink();
			return;
		}
		int next = index + 1;
		if (next * 4 >= imageWords) {
			// the whole image arrived: the band now runs it
			byte[] image = received.toByteArray();
			int ver = (image[4] & 0xff) | (image[5] & 0xff) << 8;
			version = String.format("%d.%02d%s", ver / 2 / 100, ver / 2 % 100, (ver & 1) == 1 ? "B" : "A");
		}
		notify(c, new byte[] { (byte) next, (byte) (next >> 8) });
	}

	/** Records the step counts of a day, spread over the hours given. */
	public void record(Calendar day, int[] hourlySteps) {
		days.put(String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH)), hourlySteps);
	}
}
