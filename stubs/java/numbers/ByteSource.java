package numbers;

/**
 * Stand-in for the shrunk library's byte slicing.
 */
public interface ByteSource
{
	byte[] slice(byte[] bytes, int offset, int length);

	byte[] sliceCopy(byte[] bytes, int offset, int length);
}
