/*
 * Feeds encoded codes to verifyCertificate and parsed payloads to showCertificate, then reads the
 * error text, info text, status icon and its tint. Codes are built from scratch: a CBOR claims map
 * goes into a four-element signed array with an all-zero signature, which is then compressed,
 * Base45-encoded and prefixed. Every signature check therefore fails, and only decoding and
 * display can succeed. Settings written before start decide what the result shows and when it
 * clears.
 */
package cz.calnora.eudccreader;

import static cz.calnora.eudccreader.ActivityMainTest.prefs;
import static cz.calnora.eudccreader.ActivityMainTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.text.SoundPlayer;
import com.upokecenter.cbor.CBORObject;
import cz.calnora.eu_dccreader.R;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The certificate check through the main screen, and the result display. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
  static final String DCC = "{\"ver\":\"1.3.0\",\"dob\":\"1980-05-20\",\"nam\":{\"fn\":\"Novak\",\"gn\":\"Jan\"},"
      + "\"v\":[{\"tg\":\"840539006\",\"dn\":2,\"sd\":2,\"dt\":\"2021-06-01\",\"ci\":\"URN:1\"}]}";

  /**
   * Each byte pair becomes a number from 0 to 65535, written as three base-45 digits with the
   * least significant first. A final odd byte gives two digits; for example, bytes 0x00 0x01 give
   * n = 1, which becomes "100".
   */
  static String base45(byte[] data) {
    String abc = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length; i += 2) {
      int n = i + 1 < data.length ? (data[i] & 255) * 256 + (data[i + 1] & 255) : data[i] & 255;
      for (int k = 0; k < (i + 1 < data.length ? 3 : 2); k++, n /= 45) sb.append(abc.charAt(n % 45));
    }
    return sb.toString();
  }

  /** "HC1:" + Base45(zlib(COSE_Sign1)) with claims 1, 4, 6 and -260 {1: json}. */
  static String code(String json, byte[] kid) throws Exception {
    // Claim -260 holds a map whose key 1 is the JSON payload, the same "1" key that parseJson
    // expects.
    CBORObject claims = CBORObject.NewMap().Add(1, "CZ").Add(4, 2000000000L).Add(6, 1600000000L)
        .Add(-260, CBORObject.NewMap().Add(1, CBORObject.FromJSONString(json)));
    // The kid goes into the protected header, which is where the certificate lookup starts.
    byte[] header = CBORObject.NewMap().Add(1, -7).Add(4, kid).EncodeToBytes();
    byte[] cose = CBORObject.NewArray().Add(header).Add(CBORObject.NewMap()).Add(claims.EncodeToBytes())
        .Add(new byte[64]).EncodeToBytes();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // try-with-resources closes the deflater, which finishes the compressed stream before out is
    // read.
    try (DeflaterOutputStream z = new DeflaterOutputStream(out)) { z.write(cose); }
    return "HC1:" + base45(out.toByteArray());
  }

  static String text(ActivityMain a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test public void scannedCodeIsCheckedAndEveryVerdictIsTheRedCross() throws Exception {
    ActivityMain a = start(true).get();
    a.verifyCertificate("not a certificate");
    assertEquals("Invalid data", text(a, R.id.textView_errorText));
    // Input that cannot be decoded also plays the beep2 sound.
    assertTrue(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.beep2));

    a.verifyCertificate(code(DCC, new byte[] {1, 2, 3, 4}));
    assertEquals("Invalid signature", text(a, R.id.textView_errorText));
    // The name is shown even though the signature fails.
    assertTrue(text(a, R.id.textView_info).startsWith("Jan Novak"));
    ImageView status = a.findViewById(R.id.imageView_status);
    assertEquals(R.drawable.ic_baseline_cancel_24, shadowOf(status.getDrawable()).getCreatedFromResId());
    assertEquals(0xFFFF4444, ((PorterDuffColorFilter) status.getColorFilter()).getColor());

    // the signing certificate is known: the hidden certificate type still rejects the signature
    CertificateStore.getInstance().certificates.put("BQYHCA==", "AAAA");
    a.verifyCertificate(code(DCC, new byte[] {5, 6, 7, 8}));
    assertEquals("Invalid signature", text(a, R.id.textView_errorText));

    // the same code within 10 s is checked once
    a.resetViews();
    // resetViews clears the screen, but the identical code is skipped, so the error text stays
    // empty.
    a.verifyCertificate(code(DCC, new byte[] {5, 6, 7, 8}));
    assertEquals("", text(a, R.id.textView_errorText));
  }

  @Test public void resultFollowsTheSettingsAndResets() throws Exception {
    // The test waits 1.5 s after showing the result, by which time the screen has cleared with
    // notifyTime set to "1".
    prefs().edit().putBoolean("isYearOfBirth", true).putBoolean("isBirthdate", false).putBoolean("isAge", true)
        .putString("notifyTime", "1").commit();
    ActivityMain a = start(true).get();
    DccPayload p = new DccPayload();
    // parseJson expects the certificate under the outer "1" key, as inside claim -260.
    p.json = "{\"1\":" + DCC + "}";
    p.parseJson();
    p.text = "";
    a.showCertificate(p);
    String info = text(a, R.id.textView_info);
    assertTrue(info, info.startsWith("Jan Novak1980"));
    assertTrue(info, info.endsWith(" years"));
    ImageView status = a.findViewById(R.id.imageView_status);
    assertEquals(View.VISIBLE, status.getVisibility());
    assertEquals(R.drawable.ic_baseline_check_circle_outline_24, shadowOf(status.getDrawable()).getCreatedFromResId());
    assertEquals(0xFF99CC00, ((PorterDuffColorFilter) status.getColorFilter()).getColor());
    Thread.sleep(1500);
    ShadowLooper.idleMainLooper();
    assertEquals("", text(a, R.id.textView_info));
    assertEquals(View.GONE, status.getVisibility());

    // With description off and details on, an invalid code leaves the error text empty while the
    // status icon is still shown.
    prefs().edit().putBoolean("isDescription", false).putBoolean("isDetails", true).commit();
    a.verifyCertificate("not a certificate");
    assertEquals("", text(a, R.id.textView_errorText));
    assertEquals(View.VISIBLE, status.getVisibility());
  }
}
