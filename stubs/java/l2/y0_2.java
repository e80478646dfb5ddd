package l2;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Stands in for protobuf-lite's InvalidProtocolBufferException with its factories; it is one.
 */
public class y0_2 extends InvalidProtocolBufferException {
    private y0_2(String description) {
        super(description);
    }

    /** A field runs past the end of its input. */
    public static y0_2 a() {
        return new y0_2("The input ended in the middle of a field.");
    }

    /** A tag with field number 0 or a wire type that cannot start a field. */
    public static y0_2 b() {
        return new y0_2("The message holds an invalid tag.");
    }

    /** A group without its end tag. */
    public static y0_2 c() {
        return new y0_2("The message could not be parsed: a group is not closed.");
    }

    /** A string field that is not UTF-8. */
    public static y0_2 d() {
        return new y0_2("The message holds a string that is not valid UTF-8.");
    }
}
