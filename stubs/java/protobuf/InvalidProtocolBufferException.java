package protobuf;

/**
 * Stands in for protobuf-lite's InvalidProtocolBufferException with its factories, which the library keeps
 * to its own package; it is one.
 */
public class InvalidProtocolBufferException extends com.google.protobuf.InvalidProtocolBufferException {
    private InvalidProtocolBufferException(String description) {
        // The messages are this stub's own; protobuf's factories give other texts.
        super(description);
    }

    /** A field runs past the end of its input. */
    public static InvalidProtocolBufferException truncatedMessage() {
        return new InvalidProtocolBufferException("The input ended in the middle of a field.");
    }

    /** A tag with field number 0 or a wire type that cannot start a field. */
    public static InvalidProtocolBufferException invalidTag() {
        return new InvalidProtocolBufferException("The message holds an invalid tag.");
    }

    /** A group without its end tag. */
    public static InvalidProtocolBufferException parseFailure() {
        return new InvalidProtocolBufferException("The message could not be parsed: a group is not closed.");
    }

    /** A string field that is not UTF-8. */
    public static InvalidProtocolBufferException invalidUtf8() {
        return new InvalidProtocolBufferException("The message holds a string that is not valid UTF-8.");
    }
}
