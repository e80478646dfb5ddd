/*
 * Connects on a ConnectThread, then passes the open socket to a ConnectedThread that writes any
 * data waiting in pendingData. The thread fields, the state and pendingData change under the
 * printer's own lock, the lock that setState also takes. Data queued before the connection
 * completes is written once, right after connecting. A failed connect returns the state to 0 and
 * drops the thread, and write errors are ignored.
 */
package usb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A receipt printer reached over Bluetooth RFCOMM (serial port profile).
 * The state is 0 when not connected, 2 while connecting and 3 when connected.
 */
public class BluetoothPrinter
{
	/**
	 * The standard Serial Port Profile UUID used for RFCOMM serial links.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public String address;
	public BluetoothAdapter adapter;
	public int state;
	public ConnectThread connectThread;
	public ConnectedThread connectedThread;
	/** Data printed before the connection was made; written once connected. */
	public byte[] pendingData;

	public synchronized void setState(int state)
	{
		this.state = state;
	}

	/** Opens the RFCOMM socket to the printer, then hands it to a ConnectedThread. */
	public class ConnectThread extends Thread
	{
		private final BluetoothDevice device;
		private volatile BluetoothSocket socket;

		public ConnectThread(BluetoothDevice device)
		{
			this.device = device;
		}

		@Override
		public void run()
		{
			// Discovery is cancelled first because a running scan slows down a Bluetooth
			// connection.
			adapter.cancelDiscovery();
			try
			{
				socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
				// Blocks until the link is up or fails; cancel from another thread closes the
				// volatile socket and makes this throw.
				socket.connect();
			}
			catch (IOException exception)
			{
				// The half-open socket is closed, and the state returns to 0 so a new connect can
				// start.
				cancel();
				synchronized (BluetoothPrinter.this)
				{
					connectThread = null;
					setState(0);
				}
				return;
			}
			// The swap to a ConnectedThread and state 3 happen under one lock, so a reader holding
			// it sees both or neither.
			synchronized (BluetoothPrinter.this)
			{
				connectThread = null;
				connectedThread = new ConnectedThread(socket);
				connectedThread.start();
				setState(3);
			}
		}

		public void cancel()
		{
			try
			{
				if (socket != null)
				{
					socket.close();
				}
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/** Holds the connected socket; on start it writes the pending data. */
	public class ConnectedThread extends Thread
	{
		private final BluetoothSocket socket;

		public ConnectedThread(BluetoothSocket socket)
		{
			this.socket = socket;
		}

		@Override
		public void run()
		{
			byte[] data;
			// Taken and cleared under the lock, so the same data is written only once.
			synchronized (BluetoothPrinter.this)
			{
				data = pendingData;
				pendingData = null;
			}
			if (data != null)
			{
				write(data);
			}
		}

		/**
		 * Blocks until the bytes are handed to the socket; an IOException is dropped, so a failed
		 * write gives no sign.
		 */
		public void write(byte[] data)
		{
			try
			{
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
			}
			catch (IOException ignored)
			{
			}
		}

		public void cancel()
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}
}
