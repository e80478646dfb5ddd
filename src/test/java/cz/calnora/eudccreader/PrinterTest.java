package cz.calnora.eudccreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Parcelable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import cz.calnora.eu_dccreader.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import usb.*;

/** Bluetooth and USB printer choice, connection and receipt bytes. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
  static final String BT = "00:11:22:AA:BB:CC";

  @Implements(UsbManager.class)
  public static class AskingUsbManager extends ShadowUsbManager {
    static List<UsbDevice> asked = new ArrayList<>();
    static PendingIntent reply;

    @Implementation protected void requestPermission(UsbDevice device, PendingIntent pi) {
      asked.add(device);
      reply = pi;
    }
  }

  static UsbDevice usb(String product, int vid, int pid) {
    UsbInterface i = new UsbInterface(0, 0, null, 7, 1, 2);
    i.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
    UsbConfiguration c = new UsbConfiguration(1, null, 0, 50);
    c.setInterfaces(new Parcelable[] {i});
    return new UsbDevice.Builder("/dev/bus/usb/" + pid, vid, pid, 7, 1, 2, null, product, "1.0",
        new UsbConfiguration[] {c}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
  }

  static Context ctx() {
    return RuntimeEnvironment.getApplication();
  }

  static UsbManager usbManager() {
    return (UsbManager) ctx().getSystemService(Context.USB_SERVICE);
  }

  /** Clicks the preference on the settings screen; returns the dialog shown. */
  static ShadowAlertDialog choose(Preference p) {
    p.performClick();
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
  }

  static Preference preference(String key) {
    ActivitySettings a = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    return ((PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
  }

  static String saved(String key) {
    return android.preference.PreferenceManager.getDefaultSharedPreferences(ctx()).getString(key, null);
  }

  static byte[] receipt(String text, int lineLength) {
    ReceiptPrinter r = new ReceiptPrinter();
    r.lineLength = lineLength;
    r.buffer = new ReceiptPrinter.Buffer();
    r.initCommand = PrinterCommands.init;
    r.codePageCommand = PrinterCommands.codePage;
    r.printText(text);
    return r.buffer.data;
  }

  @Test public void bluetoothChoice() {
    Preference p = preference("bluetoothPrinter");
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    assertEquals("BT support not found", choose(p).getMessage().toString());
    ShadowBluetoothAdapter.setIsBluetoothSupported(true);
    ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
    adapter.setEnabled(false);
    assertEquals("BT is OFF", choose(p).getMessage().toString());
    adapter.setEnabled(true);
    assertEquals("No BT device found", choose(p).getMessage().toString());
    BluetoothDevice d = ShadowBluetoothDevice.newInstance(BT);
    shadowOf(d).setName("Printer");
    adapter.setBondedDevices(Collections.singleton(d));
    ShadowAlertDialog list = choose(p);
    assertArrayEquals(new CharSequence[] {"Printer\n" + BT, "Do not use device"}, list.getItems());
    list.clickOnItem(0);
    assertEquals("Printer\n" + BT, saved("bluetoothPrinter"));
    assertEquals("Printer\n" + BT, preference("bluetoothPrinter").getSummary());
    choose(p).clickOnItem(1);
    assertEquals("", saved("bluetoothPrinter"));
    assertEquals("", p.getSummary());
  }

  @Test public void usbChoice() {
    Preference p = preference("usbPrinter");
    assertEquals("No USB device found", choose(p).getMessage().toString());
    shadowOf(usbManager()).addOrUpdateUsbDevice(usb(" POS58 ", 0x0416, 0x5011), false);
    shadowOf(usbManager()).addOrUpdateUsbDevice(usb(null, 0x1a2b, 0x0003), false);
    ShadowAlertDialog list = choose(p);
    List<CharSequence> items = Arrays.asList(list.getItems());
    assertEquals(3, items.size());
    assertTrue(items.containsAll(Arrays.asList("POS58\n0416:5011", "Device 1a2b:0003\n1a2b:0003")));
    assertEquals("Do not use device", items.get(2));
    list.clickOnItem(items.indexOf("POS58\n0416:5011"));
    assertEquals("POS58\n0416:5011", saved("usbPrinter"));
    assertEquals("POS58\n0416:5011", preference("usbPrinter").getSummary());
    choose(p).clickOnItem(2);
    assertEquals("", saved("usbPrinter"));
  }

  @Test @Config(shadows = AskingUsbManager.class)
  public void connectsOnResumeAndStopsOnPause() throws Exception {
    BluetoothSocket socket = ShadowBluetoothDevice.newInstance(BT).createRfcommSocketToServiceRecord(UUID.randomUUID());
    shadowOf(socket).blockConnect();
    UsbDevice other = usb("Other", 0x1111, 0x0001), printer = usb("POS58", 0x0416, 0x5011);
    shadowOf(usbManager()).addOrUpdateUsbDevice(other, false);
    shadowOf(usbManager()).addOrUpdateUsbDevice(printer, false);
    android.preference.PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
        .putString("bluetoothPrinter", "Printer\n" + BT).putString("usbPrinter", "POS58\n0416:5011").commit();
    ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
    DccEnvelope e = c.get().printerManager;

    BluetoothPrinter bt = e.bluetoothPrinter;
    Thread connect = bt.connectThread;
    assertEquals(2, bt.state);
    byte[] data = receipt("{c}{l}TEST PRINT\n\n{s}", 32);
    bt.pendingData = data;
    shadowOf(socket).unblockConnect();
    connect.join(5000);
    assertEquals(3, bt.state);
    bt.connectedThread.join(5000);
    java.io.InputStream sink = shadowOf(socket).getOutputStreamSink();
    assertEquals(data.length, sink.available());
    assertArrayEquals(data, sink.readNBytes(data.length));
    bt.connectedThread.write(data);
    assertArrayEquals(data, sink.readNBytes(sink.available()));

    assertEquals(Collections.singletonList(printer), AskingUsbManager.asked);
    UsbDeviceMonitor m = e.usbPrinter;
    Intent granted = new Intent().putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
    AskingUsbManager.reply.send(ctx(), 0, granted);
    ShadowLooper.idleMainLooper();
    assertNotNull(m.connection);
    assertEquals(UsbConstants.USB_DIR_OUT, m.endpoint.getDirection());
    m.connection.claimInterface(m.usbInterface, true);
    assertEquals(data.length, m.connection.bulkTransfer(m.endpoint, data, data.length, 3000));
    byte[] out = new byte[data.length];
    shadowOf(m.connection).readOutgoingData(out);
    assertArrayEquals(data, out);
    ctx().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
    ShadowLooper.idleMainLooper();
    assertNull(m.connection);
    ctx().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
    ShadowLooper.idleMainLooper();
    assertEquals(2, AskingUsbManager.asked.size());
    AskingUsbManager.reply.send(ctx(), 0, granted);
    ShadowLooper.idleMainLooper();
    m.connection.claimInterface(m.usbInterface, true); // as printing does: the shadow releases claimed ones only

    c.pause();
    assertEquals(0, bt.state);
    assertNull(bt.connectedThread);
    assertFalse(socket.isConnected());
    assertNull(m.connection);
    assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)));
  }

  @Test public void receiptBytes() throws Exception {
    byte[] test = receipt("{c}{l}TEST PRINT\n\n{s}01.02.2024 10:00", 32);
    String expected = "\u001b@\u001bt\0\u001bM\0\u001d!\0\u001ba\1\u001d!\u0011TEST PRINT\n\n\u001d!\u000001.02.2024 10:00\n";
    assertEquals(expected, new String(test, "ISO-8859-1"));
    // words wrap at the line length (halved when large), the code page gives the characters
    byte[] wrapped = receipt("ABC DEFG HI{l}JK L\u00e9", 8);
    assertEquals("ABC DEFG\nHI\u001d!\u0011JK \nL\u0082\n", new String(wrapped, 11, wrapped.length - 11, "ISO-8859-1"));
  }
}
