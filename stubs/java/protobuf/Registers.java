package protobuf;

/**
 * Stands in for protobuf-lite's decoder registers (ArrayDecoders.Registers): what the last read gave.
 * a: an int (varint32, length), b: a long (varint64), c: an object (string, byte string).
 */
public final class Registers {
    public int a;
    public long b;
    /**
     * Lacks the extensionRegistry field of protobuf's Registers.
     */
    public Object c;
}
