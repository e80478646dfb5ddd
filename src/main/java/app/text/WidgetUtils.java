/*
 * Static helpers that share no state inside this class and fall into five groups: UTF-8 encoding
 * to an OutputStream and decoding from an InputStream, Base64 output and ASCII lowercasing, packet
 * assembly from the shared command arrays in PacketCommands, shadow-state updates on
 * ElevatedShapeDrawable backgrounds, and small geometry, rounding and animation math. With flush
 * set, utf8Length returns the byte count that encodeUtf8ToStream writes for a whole string,
 * because both map each unpaired surrogate to a three-byte U+FFFD. Both packet builders write byte
 * 2 of static PacketCommands arrays before concatenating them, so each packet reflects the most
 * recent call's values.
 */
package app.text;

import usb.ByteArrays;
import usb.PacketCommands;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import viewutil.ViewOffsets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import overlay.OverlaySettings;

import shapes.ArcShape;
import shapes.DefaultShape;
import shapes.ElevatedShapeDrawable;
import shapes.TypeAdapter;

import strategy.ShapeStrategy;

public class WidgetUtils {

    /**
     * Encodes str[offset, offset+length) as UTF-8 into a 4096-byte buffer that is written to
     * stream whenever the next sequence would overflow it. Returns 0 on success, or -1 when flush
     * is false and an unpaired surrogate stops encoding.
     */
    public static int encodeUtf8ToStream(String str, int offset, int length,
                                         OutputStream stream, boolean flush) throws IOException {
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        if (str == null) {
            throw new NullPointerException("str");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset (" + offset + ") is less than 0");
        }
        if (offset > str.length()) {
            throw new IllegalArgumentException("offset (" + offset + ") is more than " + str.length());
        }
        if (length < 0) {
            throw new IllegalArgumentException("length (" + length + ") is less than 0");
        }
        if (length > str.length()) {
            throw new IllegalArgumentException("length (" + length + ") is more than " + str.length());
        }
        if (str.length() - offset < length) {
            throw new IllegalArgumentException(
                    "str.length() minus offset (" + (str.length() - offset) + ") is less than " + length);
        }

        // Each branch checks that its whole 1-, 2-, 3- or 4-byte sequence fits before writing, so
        // buffer indexes stay below 4096.
        byte[] buffer = new byte[4096];
        int bufferSize = 0;
        int result = 0;

        for (int index = offset, len = offset + length; index < len; index++) {
            char c = str.charAt(index);
            int codePoint;
            if (c <= 0x007F) {
                codePoint = c;
            } else if (c <= 0x07FF) {
                if (bufferSize + 2 > 4096) {
                    stream.write(buffer, 0, bufferSize);
                    bufferSize = 0;
                }
                buffer[bufferSize++] = (byte) (0b11000000 | (c >> 6 & 0b11111));
                buffer[bufferSize++] = (byte) (0b10000000 | (c & 0b111111));
                continue;
            } else {
                // A high surrogate followed by a low one is combined; for D83D DE00, (0x3D << 10)
                // + 0x10000 + 0x200 = 0x1F600. The index++ skips the low surrogate that was
                // consumed.
                if ((c & 0xfc00) == 0xd800 && (index + 1) < len &&
                        (str.charAt(index + 1) & 0xfc00) == 0xdc00) {
                    codePoint = ((c & 0x03ff) << 10) + 0x10000
                            + ((int) str.charAt(index + 1) & 0x03ff);
                    index++;
                } else if ((c & 0xf800) == 0xd800) {
                    if (flush) {
                        codePoint = '\uFFFD';
                    } else {
                        // Unpaired surrogate: stop, but still write what was encoded so far.
                        result = -1;
                        break;
                    }
                } else {
                    // Non-surrogate chars from U+0800 upward take the three-byte path below.
                    codePoint = c;
                }
            }
            if (codePoint <= 0x007F) {
                if (bufferSize + 1 > 4096) {
                    stream.write(buffer, 0, bufferSize);
                    bufferSize = 0;
                }
                buffer[bufferSize++] = (byte) codePoint;
            } else if (codePoint <= 0xFFFF) {
                if (bufferSize + 3 > 4096) {
                    stream.write(buffer, 0, bufferSize);
                    bufferSize = 0;
                }
                buffer[bufferSize++] = (byte) (0b11100000 | (codePoint >> 12 & 0b1111));
                buffer[bufferSize++] = (byte) (0b10000000 | (codePoint >> 6 & 0b111111));
                buffer[bufferSize++] = (byte) (0b10000000 | (codePoint & 0b111111));
            } else {
                // Four-byte form for supplementary code points; U+1F600 becomes F0 9F 98 80.
                if (bufferSize + 4 > 4096) {
                    stream.write(buffer, 0, bufferSize);
                    bufferSize = 0;
                }
                buffer[bufferSize++] = (byte) (0b11110000 | (codePoint >> 18 & 0b111));
                buffer[bufferSize++] = (byte) (0b10000000 | (codePoint >> 12 & 0b111111));
                buffer[bufferSize++] = (byte) (0b10000000 | (codePoint >> 6 & 0b111111));
                buffer[bufferSize++] = (byte) (0b10000000 | (codePoint & 0b111111));
            }
        }
        // Writes whatever is left in the buffer, including the bytes encoded before a -1 break.
        stream.write(buffer, 0, bufferSize);
        return result;
    }

    /**
     * Type 1 gives an ArcShape; 0 and every other value give a DefaultShape.
     */
    public static ShapeStrategy createStrategy(int type) {
        if (type == 0) {
            return new DefaultShape();
        } else if (type == 1) {
            return new ArcShape();
        }
        return new DefaultShape();
    }

    /**
     * Acts only when the background is an ElevatedShapeDrawable, and refreshes it only when the
     * scale actually changes, so repeated calls with the same factor do no work.
     */
    public static void setShadowScale(View view, float factor) {
        Drawable drawable = view.getBackground();
        if (drawable instanceof ElevatedShapeDrawable) {
            ElevatedShapeDrawable sfd = (ElevatedShapeDrawable) drawable;
            ElevatedShapeDrawable.State rfs = sfd.state;
            if (rfs.shadowScale != factor) {
                rfs.shadowScale = factor;
                sfd.refresh();
            }
        }
    }

    /**
     * When the drawable's overlay settings are present and enabled, sums ViewOffsets.getOffset
     * over each ancestor that is a View; the walk stops at the first parent that is not a View.
     * The drawable is refreshed only if the summed offset differs from the stored parentOffset.
     */
    public static void updateParentOffset(View view, ElevatedShapeDrawable sfd) {
        OverlaySettings va = sfd.state.overlaySettings;
        boolean vaa = va != null && va.enabled;
        if (vaa) {
            ViewParent vp = view.getParent();
            float baseOffset = 0f;
            for (; vp instanceof View; vp = vp.getParent()) {
                baseOffset += ViewOffsets.getOffset((View) vp);
            }
            ElevatedShapeDrawable.State rfs = sfd.state;
            if (rfs.parentOffset != baseOffset) {
                rfs.parentOffset = baseOffset;
                sfd.refresh();
            }
        }
    }

    /**
     * Counts UTF-8 bytes without encoding: 1 for ASCII, 2 up to U+07FF, 3 for other BMP chars, 4
     * for a valid surrogate pair, so "aé😀" gives 1 + 2 + 4 = 7. When flush is false, returns -1 at
     * the first unpaired surrogate.
     */
    public static long utf8Length(String str, boolean flush) {
        long count = 0L;
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c <= 0x007F)
                count += 1;
            else if (c > 0x07FF) {
                if (c <= 0xD7FF || c >= 0xE000)
                    count += 3;
                else {
                    // A char above 0xDBFF in the surrogate range is a lone low surrogate.
                    if (c > 0xDBFF)
                        if (flush)
                            count += 3;
                        else
                            return -1;
                    else if (++i < str.length() && str.charAt(i) >= 0xDC00 && str.charAt(i) <= 0xDFFF)
                        count += 4;
                    else if (flush) {
                        // The ++i above consumed the char after a high surrogate that was not a
                        // low surrogate; stepping back lets the loop count that char on its own.
                        count += 3;
                        --i;
                    } else {
                        return -1;
                    }
                }
            } else {
                count += 2;
            }
        }
        return count;
    }

    /**
     * Returns null for a serial outside 0..255, a null or empty text, or a charset the platform
     * does not support. type and win index four-entry tables, so values outside 0..3 throw
     * ArrayIndexOutOfBoundsException. The result is header, serial, shift, extra (only when serial
     * is 0), position, then the encoded text.
     */
    public static byte[] buildEncodedPacket(String text, String charset, int serial, int type,
                                            int win, int position) {
        if (serial < 0 || serial > 0xff || text == null || "".equals(text) || text.length() < 1) {
            return null;
        }
        byte[] stringBytes;
        try {
            stringBytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }

        // Mode byte is a high-nibble type step plus the window number; for example type 2 and win
        // 1 give 32 + 1 = 33.
        PacketCommands.modeCommand[2] = (byte) (new byte[]{0, 16, 32, 48}[type] + new byte[]{0, 1, 2, 3}[win]);
        // The position is shifted left by 2 and cut to a byte, so position 3 gives 12 and position
        // 64 gives 0.
        PacketCommands.shiftCommand[2] = (byte) (position << 2);
        PacketCommands.serialCommand[2] = (byte) serial;
        PacketCommands.positionCommand[2] = (byte) position;

        // Only serial 0 inserts extraCommand between the shift and position commands.
        if (serial == 0) {
            return ByteArrays.concat(new byte[][]{PacketCommands.headerCommand, PacketCommands.serialCommand,
                    PacketCommands.shiftCommand, PacketCommands.extraCommand, PacketCommands.positionCommand,
                    stringBytes});
        }
        return ByteArrays.concat(new byte[][]{PacketCommands.headerCommand, PacketCommands.serialCommand,
                PacketCommands.shiftCommand, PacketCommands.positionCommand, stringBytes});
    }

    /**
     * Same layout and validation as buildEncodedPacket, but takes ready-made payload bytes;
     * returns null for a null or empty array.
     */
    public static byte[] buildPacket(byte[] data, int serial, int type, int win, int position) {
        if (serial < 0 || serial > 0xff || data == null || data.length < 1) {
            return null;
        }

        PacketCommands.modeCommand[2] = (byte) (new byte[]{0, 16, 32, 48}[type] + new byte[]{0, 1, 2, 3}[win]);
        PacketCommands.shiftCommand[2] = (byte) (position << 2);
        PacketCommands.serialCommand[2] = (byte) serial;
        PacketCommands.positionCommand[2] = (byte) position;

        if (serial == 0) {
            return ByteArrays.concat(new byte[][]{PacketCommands.headerCommand, PacketCommands.serialCommand,
                    PacketCommands.shiftCommand, PacketCommands.extraCommand, PacketCommands.positionCommand,
                    data});
        }

        return ByteArrays.concat(new byte[][]{PacketCommands.headerCommand, PacketCommands.serialCommand,
                PacketCommands.shiftCommand, PacketCommands.positionCommand, data});
    }

    /**
     * Reads UTF-8 bytes and appends UTF-16 chars to output; a negative length reads until end of
     * stream. Returns 0 on success, -1 on invalid input when flush is false, and -2 when the
     * stream ends before length bytes were read. With flush true, each bad sequence becomes
     * U+FFFD.
     */
    public static int decodeUtf8Stream(InputStream stream, int length, StringBuilder output,
                                       boolean flush) throws IOException {
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        // toRead survives across characters because it counts bytes for the whole call, and it is
        // incremented only when length is positive.
        int toRead = 0;
        for (; ; ) {
            // Each completed or rejected character starts a fresh sequence.
            int minAllowed = 0x80;
            int maxAllowed = 0xbf;
            int state = 0;
            int decodeChar = 0;
            int dataRead = 0;
            for (; ; ) {
                if (toRead < length || length < 0) {
                    int b = stream.read();
                    if (b >= 0) {
                        if (length > 0) {
                            ++toRead;
                        }

                        if (state == 0) {
                            if ((b & 0x7f) == b) {
                                output.append((char) b);
                            } else if (b >= 0xc2 && b <= 0xdf) {
                                decodeChar = (b - 0xc0) << 6;
                                state = 1;
                            } else if (b >= 0xe0 && b <= 0xef) {
                                // After E0 the next byte must be A0..BF, which rejects overlong
                                // forms; after ED it must be 80..9F, which rejects encoded
                                // surrogates.
                                minAllowed = (0xe0 == b) ? 0xa0 : 0x80;
                                maxAllowed = (0xed == b) ? 0x9f : 0xbf;
                                decodeChar = (b - 0xe0) << 12;
                                state = 2;
                            } else if (b >= 0xf0 && b <= 0xf4) {
                                // After F0 the next byte must be 90..BF, which rejects overlong
                                // forms; after F4 it must be 80..8F, which caps code points at
                                // U+10FFFF.
                                minAllowed = (0xf0 == b) ? 0x90 : 0x80;
                                maxAllowed = (0xf4 == b) ? 0x8f : 0xbf;
                                decodeChar = (b - 0xf0) << 18;
                                state = 3;
                            } else if (flush) {
                                output.append('\ufffd');
                            } else {
                                return -1;
                            }
                            continue;
                        }
                        if (b >= minAllowed && b <= maxAllowed) {
                            ++dataRead;
                            // Each continuation supplies 6 bits at its position; for E2 82 AC the
                            // value goes 0x2000, then 0x2080, then 0x20AC.
                            decodeChar += (b - 0x80) << ((state - dataRead) * 6);
                            if (dataRead != state) {
                                // Only the first continuation byte has a narrowed range, so later
                                // ones go back to 80..BF.
                                minAllowed = 0x80;
                                maxAllowed = 0xbf;
                                continue;
                            }
                            if (decodeChar <= 0xffff) {
                                output.append((char) decodeChar);
                            } else {
                                // Supplementary values become a surrogate pair; 0x1F600 - 0x10000
                                // = 0xF600 gives D83D and DE00.
                                output.append((char) ((decodeChar - 0x10000 >> 10) + 0xd800));
                                output.append((char) ((decodeChar - 0x10000 & 0x03ff) + 0xdc00));
                            }
                            break;
                        } else if (flush && b >= 0x80) {
                            output.append('\ufffd');
                            dataRead = 0;
                            if (b >= 0xc2 && b <= 0xdf) {
                                minAllowed = 0x80;
                                maxAllowed = 0xbf;
                                decodeChar = (b - 0xc0) << 6;
                                state = 1;
                                continue;
                            } else if (b >= 0xe0 && b <= 0xef) {
                                minAllowed = (0xe0 == b) ? 0xa0 : 0x80;
                                maxAllowed = (0xed == b) ? 0x9f : 0xbf;
                                decodeChar = (b - 0xe0) << 12;
                                state = 2;
                                continue;
                            } else if (b >= 0xf0 && b <= 0xf4) {
                                minAllowed = (0xf0 == b) ? 0x90 : 0x80;
                                maxAllowed = (0xf4 == b) ? 0x8f : 0xbf;
                                decodeChar = (b - 0xf0) << 18;
                                state = 3;
                                continue;
                            }
                            // The byte is neither a valid continuation nor a lead byte, so it gets
                            // its own U+FFFD; for example E0 80 yields two.
                            output.append('\ufffd');
                            break;
                        } else if (flush) {
                            output.append('\ufffd');
                            output.append((char) b);
                            break;
                        } else {
                            return -1;
                        }
                    }
                    // End of stream before the requested length was read.
                    if (state != 0) {
                        if (!flush) {
                            return -1;
                        }
                        output.append('\ufffd');
                        // With a fixed length, running out of input is reported as -2 even after
                        // the partial sequence was replaced.
                        if (length >= 0) {
                            return -2;
                        }
                        state = 0;
                    } else if (length >= 0) {
                        return -2;
                    }
                }
                // The byte limit was reached in the middle of a sequence.
                if (state != 0) {
                    if (flush) {
                        output.append('\ufffd');
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Returns the same instance when it holds no A–Z, and otherwise changes only ASCII capitals,
     * so "ÀB" becomes "Àb".
     */
    public static String toLowerCaseAscii(String str) {
        if (str == null)
            return null;
        int len = str.length();
        boolean needProcess = false;
        for (int i = 0; i < len; ++i) {
            char c = str.charAt(i);
            if (c < 'A' || c > 'Z')
                continue;
            needProcess = true;
            break;
        }
        if (!needProcess)
            return str;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            char c = str.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                c += ('a' - 'A');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * isMimeType selects the '+' and '/' alphabet, otherwise '-' and '_'; checkByte adds '='
     * padding for a final partial group. For example "Man" gives "TWFu", "Ma" gives "TWE=" and "M"
     * gives "TQ==".
     */
    public static void writeBase64(Appendable writer, byte[] data, int offset, int count,
                                   boolean isMimeType, boolean checkByte) throws IOException {
        if (writer == null) {
            throw new NullPointerException("writer");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset (" + offset + ") is less than 0 ");
        }
        if (offset > data.length) {
            throw new IllegalArgumentException("offset (" + offset + ") is more than " + data.length);
        }
        if (count < 0) {
            throw new IllegalArgumentException("count (" + count + ") is less than 0 ");
        }
        if (count > data.length) {
            throw new IllegalArgumentException("count (" + count + ") is more than " + data.length);
        }
        if (data.length - offset < count) {
            throw new IllegalArgumentException("data's length minus " + offset + " ("
                    + (data.length - offset) + ") is less than " + count);
        }
        String chars = isMimeType ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        int end = offset + count;
        int currentIndex = offset;
        char first;
        char second;
        char third;
        char fourth;
        // Handles whole three-byte groups only. The masks after each shift drop the sign bits Java
        // carries in from negative bytes.
        while (currentIndex < end - 2) {
            first = (chars.charAt((data[currentIndex] >> 2) & 0b111111));
            second = (chars.charAt(((data[currentIndex] & 0b11) << 4) + ((data[currentIndex + 1] >> 4) & 0b1111)));
            third = (chars.charAt(((data[currentIndex + 1] & 0b1111) << 2)
                    + ((data[currentIndex + 2] >> 6) & 0b11)));
            fourth = (chars.charAt(data[currentIndex + 2] & 0b111111));
            writer.append(first);
            writer.append(second);
            writer.append(third);
            writer.append(fourth);
            currentIndex += 3;
        }
        // Because count equals end - offset, count % 3 is the size of the final partial group, and
        // leftOverAt is its first index.
        int leftOver = count % 3;
        if (leftOver != 0) {
            int leftOverAt = end - leftOver;
            first = chars.charAt(((data[leftOverAt] >> 2) & 0b111111));
            if (leftOver == 2) {
                second = chars.charAt(((data[leftOverAt] & 3) << 4) + ((data[leftOverAt + 1] >> 4) & 0b1111));
                third = chars.charAt((data[leftOverAt + 1] & 0b1111) << 2);
                writer.append(first);
                writer.append(second);
                writer.append(third);
                if (checkByte)
                    writer.append('=');
            } else {
                second = chars.charAt((data[leftOverAt] & 3) << 4);
                writer.append(first);
                writer.append(second);
                if (checkByte) {
                    writer.append('=');
                    writer.append('=');
                }
            }
        }
    }

    public static TypeAdapter createDefaultBuffer() {
        return new TypeAdapter(0);
    }

    /**
     * Math.hypot avoids the overflow and underflow that squaring can cause, unlike
     * euclideanDistance below.
     */
    public static float hypotDistance(float startX, float startY, float endX, float endY) {
        float x = endX - startX;
        float y = endY - startY;
        return (float) Math.hypot(x, y);
    }

    public static float euclideanDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The squares are computed in int, so the result holds only while x*x + y*y fits, for example
     * differences of up to 32767 on each axis.
     */
    public static float euclideanDistanceInt(int x1, int y1, int x2, int y2) {
        int x = x1 - x2;
        int y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * percent is not clamped, so 0 returns start, 1 returns end and other values extrapolate;
     * lerp(10, 20, 0.25) = 5 + 7.5 = 12.5.
     */
    public static float lerp(float start, float end, float percent) {
        return percent * end + (1.0f - percent) * start;
    }

    /**
     * Inserts a do-nothing animator as long as the latest finishing child (start delay plus
     * duration) at the front of l, so the set lasts at least that long; delays of 100 + 200 and 0
     * + 250 give 300. l must accept add.
     */
    public static void playTogetherWithDelay(AnimatorSet animatorSet, List<Animator> l) {
        long maxDelay = 0;
        for (int i = 0, n = l.size(); i < n; ++i) {
            Animator animator = l.get(i);
            long totalDelay = animator.getStartDelay() + animator.getDuration();
            maxDelay = Math.max(totalDelay, maxDelay);
        }
        ValueAnimator placeholder = ValueAnimator.ofInt(0, 0);
        placeholder.setDuration(maxDelay);
        l.add(0, placeholder);
        animatorSet.playTogether(l);
    }

    /**
     * Rounds half away from zero, because the cast truncates toward zero: 2.5 gives 3, -2.5 gives
     * -3 and 2.4 gives 2.
     */
    public static int roundToInt(float value) {
        final float BIAS = value < 0 ? -0.5f : 0.5f;
        int truncated = (int) (value + BIAS);
        return truncated;
    }

    /**
     * The sum wraps silently on int overflow.
     */
    public static int sumArray(int[] array) {
        int sum = 0;
        for (int v : array)
            sum += v;
        return sum;
    }
}
