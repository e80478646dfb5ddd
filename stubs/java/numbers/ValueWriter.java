package numbers;

/**
 * Stand-in for the shrunk library's value writer type; TypeAdapter takes one only to choose its
 * kind.
 */
public interface ValueWriter
{
}
