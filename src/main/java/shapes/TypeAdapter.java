/*
 * Every numeric method switches on kind, casts its Object argument to the matching number class
 * and delegates to that class, so an argument of another class fails with ClassCastException. The
 * exact conversions toLongExact and toIntInRange throw ArithmeticException with one shared message
 * when a value is not finite, does not fit, or lies outside the bounds, and toIntInRange reuses
 * isIntegral for its decimal check. The byte slicing methods and addLineSegment do not read kind,
 * which is the only state an instance holds.
 */
package shapes;

import java.util.Arrays;

import numbers.ByteSource;
import numbers.DecimalValue;
import numbers.IntegerValue;
import numbers.IntervalValue;
import numbers.RationalValue;
import numbers.RoundingContext;
import numbers.ValueMapper;
import numbers.ValueReader;
import numbers.ValueSource;
import numbers.ValueWriter;

/**
 * Converts values of the number types chosen by {@code kind}
 * (8: integer, 9: decimal, otherwise: rational) and slices byte arrays.
 * @see ValueSource
 * @see ByteSource
 * @see ValueMapper
 */
public class TypeAdapter implements ValueSource, ByteSource, ValueMapper {

    /**
     * Only 8 and 9 pick the integer and decimal branches; every other value, including the 1 and 5
     * set by the reader and writer constructors, reaches the rational default. It is public and
     * non-final, so changing it changes how later arguments are cast.
     */
    public int kind;

    /**
     * @param kind
     *  - Designates the value's type
     */
    public TypeAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public long toLongExact(Object value) {
        switch (kind) {
            case 8: {
                IntegerValue integer = (IntegerValue)value;
                if (integer.canFitInLong()) {
                    return integer.toLongValue();
                }
                else {
                    throw new ArithmeticException("This Object's value is out of range");
                }
            }
            case 9: {
                DecimalValue decimal = (DecimalValue)value;
                // Zero passes at once; otherwise the exponent must compare below 21, and
                // short-circuiting means toIntegerTruncated is never called for a larger exponent.
                final boolean in_range = decimal.isFinite() &&
                    (decimal.isZero()
                        ? true : decimal.getExponent()
                        .compareTo(IntegerValue.fromLong(21L)) < 0 && decimal.toIntegerTruncated().canFitInLong());

                if(in_range) {
                    // The truncation is computed again here rather than reusing the one made
                    // inside the range check.
                    return decimal.toIntegerTruncated().toLongValue();
                }
                else {
                    throw new ArithmeticException("This Object's value is out of range");
                }
            }
            default: {
                RationalValue fraction = (RationalValue)value;
                if (fraction.isFinite()) {
                    IntegerValue integer = fraction.toIntegerTruncated();
                    if (integer.canFitInLong()) {
                        return integer.toLongValue();
                    }
                }

                throw new ArithmeticException("This Object's value is out of range");
            }
        }
    }

    @Override
    public int toIntInRange(Object value, int min, int max) {
        switch (kind) {
            case 8: {
                IntegerValue integer = (IntegerValue)value;
                if (integer.canFitInInt()) {
                    int value_min_int = integer.toIntValue();
                    // Both bounds are inclusive: with min 0 and max 5, an integer 5 is returned
                    // while 6 or -1 throws.
                    if (value_min_int >= min && value_min_int <= max) {
                        return value_min_int;
                    }
                }
                throw new ArithmeticException("This Object's value is out of range");
            }
            case 9: {
                DecimalValue decimal = (DecimalValue)value;
                // isIntegral tests finiteness, the exponent limit and that the truncated value
                // fits an int, which guards the toIntValue call below; it does not test for a
                // fractional part.
                if (isIntegral(value)) {
                    int value_min_int = decimal.toIntegerTruncated().toIntValue();
                    if (value_min_int >= min && value_min_int <= max) {
                        return value_min_int;
                    }
                }
                throw new ArithmeticException("This Object's value is out of range");
            }
            default: {
                RationalValue fraction = (RationalValue)value;
                if (fraction.isFinite()) {
                    IntegerValue integer = fraction.toIntegerTruncated();
                    if (integer.canFitInInt()) {
                        int value_min_int = integer.toIntValue();
                        if (value_min_int >= min && value_min_int <= max) {
                            return value_min_int;
                        }
                    }
                }
                throw new ArithmeticException("This Object's value is out of range");
            }
        }
    }

    @Override
    public boolean isWithinRange(Object value) {
        switch (kind) {
            case 8: {
                // Integers are accepted with no size check at all.
                return true;
            }
            case 9: {
                DecimalValue decimal = (DecimalValue) value;
                // A finite decimal qualifies when its exponent signum is non-negative or when it
                // compares equal to DecimalValue.fromInteger of its own truncation.
                return decimal.isFinite()
                    && (decimal.getExponent().signum() >= 0
                    || decimal.compareTo(DecimalValue.fromInteger(decimal.toIntegerTruncated())) == 0);
            }
            default: {
                RationalValue fraction = (RationalValue)value;
                // Reads as finite ? (denominator equals 1 ? true : numerator remainder by
                // denominator is zero) : false, so any non-finite fraction gives false.
                return fraction.isFinite() ? fraction.denominator.equals(IntegerValue.fromInt(1))
                    ? true : fraction.getNumerator().remainder(fraction.denominator).isZero() : false;
            }
        }
    }

    @Override
    public DecimalValue toDecimal(Object value) {
        switch (kind) {
            case 8:
                return DecimalValue.fromInteger((IntegerValue)value);
            case 9:
                return (DecimalValue)value;
            default:
                // This is the only branch that passes a context: DECIMAL128 with
                // withUnlimitedExponents applied.
                return ((RationalValue)value).toDecimalValue(RoundingContext.DECIMAL128
                    .withUnlimitedExponents());
        }
    }

    @Override
    public boolean isIntegral(Object value) {
        switch (kind) {
            case 8: {
                return (((IntegerValue) value).canFitInInt());
            }
            case 9: {
                DecimalValue real = (DecimalValue) value;
                // Zero passes whatever its exponent; otherwise the exponent must compare below 11
                // before the truncated value is checked against int range, and short-circuiting
                // skips truncation for larger exponents.
                return (real.isFinite()
                    && (real.isZero()
                        ? true : real.getExponent()
                        .compareTo(IntegerValue.fromLong(11L)) < 0
                        && real.toIntegerTruncated().canFitInInt()));
            }
            default: {
                RationalValue fraction = (RationalValue) value;
                return fraction.isFinite()
                    && fraction.toIntegerTruncated().canFitInInt();
            }
        }
    }

    @Override
    public IntegerValue toInteger(Object value) {
        // Unlike toLongExact, nothing checks finiteness or range here; the truncation is returned
        // as is.
        switch (kind) {
            case 8:
                return (IntegerValue)value;
            case 9:
                return ((DecimalValue)value).toIntegerTruncated();
            default:
                RationalValue fraction = (RationalValue)value;
                return fraction.toIntegerTruncated();
        }
    }

    @Override
    public RationalValue toFraction(Object value) {
        switch (kind) {
            case 8:
                return RationalValue.fromInteger((IntegerValue)value);
            case 9:
                return RationalValue.fromDecimal((DecimalValue)value);
            default:
                return (RationalValue)value;
        }
    }

    @Override
    public int precision(Object value) {
        switch (kind) {
            case 8:
                // Returns the value's signum, except that a decimal NaN yields 2 without signum
                // being called.
                return ((IntegerValue)value).signum();
            case 9: {
                DecimalValue decimal = (DecimalValue)value;
                return decimal.isNaN() ? 2 : decimal.signum();
            }
            default: {
                RationalValue fraction = (RationalValue)value;
                return fraction.signum();
            }
        }
    }

    @Override
    public IntervalValue toRange(Object value) {
        switch (kind) {

            case 8:
                return IntervalValue.fromInteger((IntegerValue)value);

            case 9: {
                DecimalValue decimal = (DecimalValue)value;
                // Decimals use the UNLIMITED context, while the rational branch below uses
                // BINARY128 with unlimited exponents.
                return decimal.toIntervalValue(RoundingContext.UNLIMITED);
            }

            default: {

                RationalValue fraction = (RationalValue)value;

                RoundingContext rounding_context = RoundingContext.BINARY128
                    .withUnlimitedExponents();

                // A NaN is rebuilt by passing the unsigned numerator, the signaling flag, the sign
                // and the context to createNaN.
                if (fraction.isNaN()) {
                    return IntervalValue.createNaN(
                        fraction.unsignedNumerator,
                        fraction.isSignalingNaN(),
                        fraction.isNegative(),
                        rounding_context);
                }

                // Infinities are rounded to the same context before they are returned.
                if (fraction.isPositiveInfinity()) {
                    return IntervalValue.POSITIVE_INFINITY
                        .roundToPrecision(rounding_context);
                }

                if (fraction.isNegativeInfinity()) {
                    return IntervalValue.NEGATIVE_INFINITY
                        .roundToPrecision(rounding_context);
                }

                // A zero returns the signed zero constant matching isNegative, without any
                // division.
                if (fraction.isZero()) {
                    return fraction.isNegative()
                        ? IntervalValue.NEGATIVE_ZERO
                        : IntervalValue.ZERO;
                }

                IntervalValue bottom = fraction.isNegative()
                    && fraction.isZero()
                    ? IntervalValue.NEGATIVE_ZERO
                    : IntervalValue.fromInteger(fraction.getNumerator());
                // From here the fraction is finite and non-zero, so the result is the numerator
                // divided by the denominator, each first turned into an interval.
                IntervalValue top = IntervalValue.fromInteger(fraction.denominator);

                // Divide without rounding first; round only if that gave NaN
                IntervalValue combined = bottom
                    .divide(top, null);

                return combined.isNaN()
                    ? bottom
                    .divide(top, rounding_context)
                    : combined;
            }
        }
    }

    /**
     * Kind 1 sends every conversion through the rational default branch.
     */
    public TypeAdapter(ValueReader reader) {
        this.kind = 1;
    }

    /**
     * Kind 5 sends every conversion through the rational default branch.
     */
    public TypeAdapter(ValueWriter writer) {
        this.kind = 5;
    }

    @Override
    public byte[] slice(byte[] bytes, int offset, int length) {
        // copyOfRange returns a new array; an end past bytes.length pads the copy with zeros, an
        // offset below zero or above bytes.length throws ArrayIndexOutOfBoundsException, and a
        // negative length or an int overflow of offset+length throws IllegalArgumentException.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    @Override
    public byte[] sliceCopy(byte[] bytes, int offset, int length) {
        // Makes the same copy as slice, so later writes to bytes do not show in the result.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public void addLineSegment(float x, float y, float z,
        shapes.PathBuilder builder) {
        // The end point is (x, 0) whatever y and z are.
        builder.lineTo(x, 0);
    }
}
