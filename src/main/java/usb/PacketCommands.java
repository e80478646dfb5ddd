/*
 * Shared static templates whose zero at [2] is only a placeholder. A builder that writes into
 * these arrays changes them for every later user.
 */
package usb;

/**
 * Commands of the display packets WidgetUtils builds: ESC, a command letter and one parameter
 * byte at [2], which the packet builder sets for serial, shift, position and mode.
 */
public class PacketCommands
{
	public static final byte[] headerCommand = {0x1B, 'H', 0};
	public static final byte[] serialCommand = {0x1B, 'S', 0};
	public static final byte[] shiftCommand = {0x1B, 'F', 0};
	public static final byte[] extraCommand = {0x1B, 'E', 0};
	public static final byte[] positionCommand = {0x1B, 'P', 0};
	public static final byte[] modeCommand = {0x1B, 'M', 0};
}
