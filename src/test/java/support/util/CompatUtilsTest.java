/*
 * Checks the static helpers of CompatUtils. The protobuf wire-format readers decode from a byte
 * array at a position, leave the decoded value in a Registers object and return the position after
 * it. Three Android helpers for permissions, cursor columns and input-field hints are checked as
 * well. The readers are chained in loops the way a message parser would use them, each returned
 * position feeding the next call.
 */
package support.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.database.MatrixCursor;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.appcompat.widget.WithHint;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;

import protobuf.IntArrayList;
import protobuf.Registers;
import protobuf.UnknownFieldSetLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
    private static final Class<InvalidProtocolBufferException> BAD = InvalidProtocolBufferException.class;

    private static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void readsWireFormat() throws Exception {
        Registers r = new Registers();
        // Each row is the expected value followed by its varint bytes; 0x96 0x01 is 22 + 1*128 =
        // 150, and -1 takes the full ten bytes of a 64-bit varint.
        int[][] varints = {{5, 5}, {150, 0x96, 1}, {65535, 255, 255, 3}, {0xfffffff, 255, 255, 255, 127},
                {Integer.MAX_VALUE, 255, 255, 255, 255, 7}, {-1, 255, 255, 255, 255, 255, 255, 255, 255, 255, 1}};
        for (int[] v : varints) {
            byte[] data = b(Arrays.copyOfRange(v, 1, v.length));
            // Both readers return the position just past the varint and must agree on the value:
            // the 32-bit reader stores it in r.a and the 64-bit reader in r.b.
            assertEquals(data.length, CompatUtils.readVarint32(data, 0, r));
            assertEquals(data.length, CompatUtils.readVarint64(data, 0, r));
            assertEquals(v[0], r.a);
            assertEquals(v[0], r.b);
        }
        // A length prefix of 3 and then three bytes, so the next position is 4.
        assertEquals(4, CompatUtils.readStringField(b(3, 'a', 'b', 'c'), 0, r));
        assertEquals("abc", r.c);
        assertEquals(3, CompatUtils.readUtf8StringField(b(2, 0xc3, 0xa9), 0, r));
        assertEquals("\u00e9", r.c);
        // The byte 0xff never occurs in valid UTF-8, so the checking reader throws.
        assertThrows(BAD, () -> CompatUtils.readUtf8StringField(b(1, 0xff), 0, r));
        assertEquals(3, CompatUtils.readBytesField(b(2, 1, 2), 0, r));
        assertEquals(ByteString.copyFrom(b(1, 2)), r.c);

        // fields 1..5: varint 150, fixed64, "hi", group {1: 1}, fixed32
        byte[] msg = b(8, 0x96, 1, 0x11, 8, 7, 6, 5, 4, 3, 2, 1, 0x1a, 2, 'h', 'i', 0x23, 8, 1, 0x24, 0x2d, 4, 3, 2, 1);
        UnknownFieldSetLite fields = new UnknownFieldSetLite();
        int skipped = 0;
        // Each pass reads a tag into r.a and skips its field; the group counts as one field, so
        // five passes consume the whole message.
        for (int pos = 0; pos < msg.length; skipped++) {
            pos = CompatUtils.readVarint32(msg, pos, r);
            pos = CompatUtils.skipField(r.a, msg, pos, msg.length, r);
        }
        for (int pos = 0; pos < msg.length; ) {
            pos = CompatUtils.readVarint32(msg, pos, r);
            // The same walk again, now collecting each tag and value; the group's content is
            // stored as a nested UnknownFieldSetLite.
            pos = CompatUtils.readUnknownField(r.a, msg, pos, msg.length, fields, r);
        }
        assertEquals(5, skipped);
        assertEquals(Arrays.asList(8, 0x11, 0x1a, 0x23, 0x2d), fields.tags);
        assertEquals(Arrays.asList(150L, 0x0102030405060708L, ByteString.copyFromUtf8("hi"), fields.values.get(3),
                0x01020304), fields.values);
        assertEquals(Arrays.asList((Object) 1L), ((UnknownFieldSetLite) fields.values.get(3)).values);
        // The length 8 read at position 0 runs past the limit of 1, and tag 0 names field 0; both
        // throw.
        assertThrows(BAD, () -> CompatUtils.skipField(2, msg, 0, 1, r));
        assertThrows(BAD, () -> CompatUtils.readUnknownField(0, msg, 0, 1, fields, r));

        IntArrayList list = new IntArrayList();
        // Packed form: length 3, then the varints 1 and 150, ending at position 4.
        assertEquals(4, CompatUtils.readPackedArray(b(3, 1, 0x96, 1), 0, list, r));
        // Starts at the value 5 of a field already tagged 8, then reads the next pair (tag 8,
        // value 7), and stops at 0x10, a different tag, returning its position 3.
        assertEquals(3, CompatUtils.readRepeatedField(8, b(5, 8, 7, 0x10, 1), 0, 5, list, r));
        assertEquals(Arrays.asList(1, 150, 5, 7), list);
        // A packed length of 2 ends inside the two-byte varint for 150, so the read throws.
        assertThrows(BAD, () -> CompatUtils.readPackedArray(b(2, 1, 0x96, 1), 0, list, r));
    }

    static class HintLayout extends FrameLayout implements WithHint {
        HintLayout(Application app) {
            super(app);
        }

        @Override
        public CharSequence getHint() {
            return "Name";
        }
    }

    @Test
    public void androidHelpers() {
        Application app = RuntimeEnvironment.getApplication();
        int pid = Process.myPid();
        int uid = Process.myUid();
        String camera = Manifest.permission.CAMERA;
        shadowOf(app).grantPermissions(camera);
        // 0 means granted and -1 denied; -2 below means denied by the app-op even though the
        // permission itself is granted.
        assertEquals(0, CompatUtils.checkPermissionForUid(app, camera, pid, uid, null));
        assertEquals(-1, CompatUtils.checkPermissionForUid(app, Manifest.permission.RECORD_AUDIO, pid, uid, null));
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_CAMERA, uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, CompatUtils.checkPermissionForUid(app, camera, pid, uid, null));

        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "`order`"});
        assertEquals(0, CompatUtils.columnIndexOf(cursor, "id"));
        // The lookup also matches a column whose name is written in backquotes.
        assertEquals(1, CompatUtils.columnIndexOf(cursor, "order"));

        FrameLayout hinted = new HintLayout(app);
        FrameLayout inner = new FrameLayout(app);
        View field = new View(app);
        hinted.addView(inner);
        inner.addView(field);
        BaseInputConnection connection = new BaseInputConnection(field, false);
        EditorInfo info = new EditorInfo();
        // The hint comes from an ancestor implementing WithHint, two levels up here, and the same
        // connection is returned.
        assertSame(connection, CompatUtils.attachHintFromParent(connection, info, field));
        assertEquals("Name", info.hintText);
    }
}
