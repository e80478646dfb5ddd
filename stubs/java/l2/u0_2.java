package l2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for protobuf-lite's Internal charset constant: a is UTF-8.
 */
public final class u0_2 {
    public static final Charset a = StandardCharsets.UTF_8;
}
