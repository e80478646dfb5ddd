package usb;

/**
 * ESC/POS commands of the receipt printer.
 */
public class PrinterCommands
{
	/** ESC @: resets the printer and clears its print buffer. */
	public static final byte[] init = {27, 64};

	/** ESC t n: selects the character code table n, set in [2] by the caller. */
	public static final byte[] codePage = {27, 116, 0};
}
