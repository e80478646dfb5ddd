/*
 * Scans QR codes from the camera, checks each scan as a signed health certificate, and reports the
 * outcome on screen, by sound and optionally on a receipt printer. onCreate sets up preferences,
 * views, sounds and the camera permission, and schedules a daily WorkerDownload job. startCamera
 * builds a CameraController whose detector chain, or a raw-frame fallback, feeds decoded text into
 * verifyCertificate. verifyCertificate decodes the text (Base45, zlib inflate, CBOR), looks up the
 * signing certificate by key id, applies the preference rules, may print, and then posts a
 * ShowResultRunnable to the UI thread. onResume opens the Bluetooth or USB printer named in
 * preferences and restarts the preview; onPause stops both, and printerManager carries the printer
 * state between these calls.
 */
package cz.calnora.eudccreader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import usb.BluetoothPrinter;
import usb.ByteArrays;
import usb.PrinterCommands;
import usb.ReceiptPrinter;
import usb.UsbDeviceMonitor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.google.android.material.snackbar.Snackbar;

import cz.calnora.camera.CameraController;
import cz.calnora.camera.CameraSourcePreview;
import cz.calnora.camera.FrameSize;
import cz.calnora.camera.GraphicOverlay;
import cz.calnora.eu_dccreader.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import support.util.TextBuilder;
import support.util.TextJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vision.Detection;
import vision.DetectorFactory;
import vision.DetectorOptions;
import vision.DetectorProcessor;
import vision.DetectorWrapper;
import vision.MultiDetector;
import vision.ThresholdProcessor;

import com.upokecenter.cbor.CBORObject;

import app.text.SoundPlayer;

import app.handlers.ActionClickListener;
import app.handlers.ActionRunnable;
import app.handlers.Base45Decoder;
import app.handlers.CameraPreferences;
import app.handlers.DccDates;
import app.handlers.DelayedActionRunnable;
import app.handlers.FinishActivityListener;
import app.handlers.PermissionRequestListener;
import app.handlers.ShowResultRunnable;
import app.handlers.StringFormatter;

/**
 * The PIN callback is the way into the settings screen; when that screen closes, onActivityResult
 * rebuilds the camera so that changed preferences take effect.
 */
public class ActivityMain extends AppCompatActivity implements PinDialogFragment.PinListener
{
	public static final int DEFAULT_FLAGS = 0;

	/**
	 * Controller built by startCamera; onResume hands it to the preview to start it, and it is
	 * released and replaced whenever onActivityResult rebuilds the camera.
	 */
	public CameraController cameraSource;
	public CameraSourcePreview cameraPreview;
	public GraphicOverlay<GraphicOverlay.Graphic> graphicOverlay;
	/**
	 * Torch state, read from the "isLight" preference in onCreate and written back in onDestroy
	 * only if it changed; startCamera maps it to the torch flash mode.
	 */
	public boolean lightOn;
	public int infoText;
	/**
	 * Holds the configured printer addresses and their live connection objects; created once in
	 * onCreate, refilled on each onResume, and read by onPause and by the printing code in
	 * verifyCertificate.
	 */
	public DccEnvelope printerManager;
	/**
	 * Throttle timestamp for PreviewFrameCallback, set after a decode attempt ends, so the 20 ms
	 * gap is measured from the end of the last decode.
	 */
	public long lastFrameTime;
	/**
	 * Together with lastVerifyTime, suppresses repeated handling of the same scanned text within
	 * 10 seconds.
	 */
	public String currentCertificate;
	public long lastVerifyTime;
	/**
	 * Shared ZXing reader used by decodeFrame; it is reset after every frame and replaced by
	 * startCamera when the fallback path is chosen.
	 */
	public MultiFormatReader barcodeReader = new MultiFormatReader();

	/**
	 * Raw-frame decoder installed by startCamera only when the vision detector reports it is not
	 * operational.
	 */
	public class PreviewFrameCallback implements Camera.PreviewCallback
	{
		@Override public synchronized void onPreviewFrame(byte[] data, Camera camera)
		{
			// The buffer goes back into the camera's callback queue right away, so preview frames
			// keep arriving while this one is analysed.
			camera.addCallbackBuffer(data);

			long frameTime = System.currentTimeMillis();

			// With lastFrameTime stamped after the previous decode, a decode that ends at 1015
			// skips a frame at 1030 (gap 15) and processes one at 1040 (gap 25).
			if (frameTime - lastFrameTime > 20) // don't analyze the same frame multiple times
			{
				// Exceptions are swallowed so that a missing preview size or a bad frame cannot
				// break the camera callback; the frame is simply dropped.
				try
				{
					FrameSize previewSize = cameraSource.previewSize;
					decodeFrame(ActivityMain.this, data, previewSize.width, previewSize.height);
				}
				catch (Exception ignored)
				{
				}

				// Stamped after decoding rather than before, so a slow decode also delays the next
				// attempt.
				lastFrameTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Treats the first width*height bytes of the frame as luminance, binarizes them and asks the
	 * shared reader for a barcode. Decoded text goes through the same verifyCertificate path as
	 * the detector's results. A frame with no barcode throws; the exception is ignored.
	 */
	public static void decodeFrame(ActivityMain activityMain, byte[] data, int width, int height)
	{
		try
		{
			// The crop rectangle covers the whole frame (0, 0, width, height) and the image is not
			// mirrored.
			PlanarYUVLuminanceSource src = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(src));
			MultiFormatReader reader = activityMain.barcodeReader;
			activityMain.verifyCertificate(reader.decodeWithState(image).getText());
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			// Runs in finally so that state from a failed decode never carries over to the next
			// frame.
			activityMain.barcodeReader.reset();
		}
	}

	/**
	 * Builds the HTML text for textView_info from the payload fields that the "is..." display
	 * preferences select. It uses payload.text as the status: empty means the green check icon,
	 * anything else the red cancel icon. A null payload leaves the header empty and shows the "no
	 * certificate" message as the error.
	 */
	public final void showCertificate(DccPayload payload)
	{
		String headerText = "";
		String errorText;
		if (payload != null)
		{
			String summary = "";
			// Each enabled preference adds one piece to summary, and the result is trimmed each
			// time, so a separator left before an empty earlier piece does not survive.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isGivenName", false))
			{
				summary = androidx.activity.result.a_2.a("").append(payload.name.givenName).toString();
			}
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFamilyName", false))
			{
				summary = TextBuilder.start(summary, " ").append(payload.name.familyName).toString().trim();
			}
			// With isYearOfBirth also on, DccDates.formatDate formats the date; otherwise Android
			// date formatting is used, and if the date cannot be parsed the raw string is shown as
			// is.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isBirthdate", false))
			{
				StringBuilder builder = TextBuilder.start(summary, "");
				String birthText;
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isYearOfBirth", false))
				{
					birthText = DccDates.formatDate(payload.dateOfBirth);
				}
				else
				{
					birthText = payload.dateOfBirth;
					try
					{
						birthText = DateUtils.formatDateTime(this, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthText).getTime(), 24);
					}
					catch (Exception ignored)
					{
					}
				}
				builder.append(birthText);
				summary = builder.toString().trim();
			}
			else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isYearOfBirth", false))
			{
				StringBuilder builder = TextBuilder.start(summary, "");
				int year = 0;
				try
				{
					long time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(payload.dateOfBirth).getTime();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(time);
					year = calendar.get(Calendar.YEAR);
				}
				catch (Exception ignored)
				{
				}
				builder.append(year);
				summary = builder.toString().trim();
			}
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAge", false))
			{
				StringBuilder builder = TextBuilder.start(summary, "");
				// Stays -1 when the birthdate cannot be parsed, so the age string then shows -1
				// years.
				int age = -1;
				try
				{
					age = DccDates.yearsBetween(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(payload.dateOfBirth).getTime(), System.currentTimeMillis());
				}
				catch (Exception ignored)
				{
				}
				summary = builder.append(getString(R.string.N_years, age)).toString().trim();
			}
			String summaryText = TextJoiner.join(summary, "");
			// The details section uses only the first entry of the first non-empty list, checked
			// in the order vaccinations, tests, recoveries; if all three are empty, headerText
			// stays empty and only the signing certificate block follows.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDetails", false))
			{
				StringBuilder detailsText = TextBuilder.start(summaryText, "");
				StringBuilder details;
				if (payload.vaccinations.size() > 0)
				{
					DccPayload.Vaccination vaccination = payload.vaccinations.get(0);
					details = androidx.activity.result.a_2.a("");
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.vaccination)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.disease), payload.translateDisease(vaccination.target)}, details));

					String vaccineProduct = vaccination.vaccineProduct;
					int vaccineIndex;
					// Matches on hashCode and then equals, the usual shape of a string switch; a
					// code that matches none keeps vaccineIndex at -1 and is shown raw.
					switch (vaccineProduct.hashCode())
					{
						case -1617159126:
							vaccineIndex = vaccineProduct.equals("") ? 0 : -1;
							break;
						case 642322437:
							vaccineIndex = vaccineProduct.equals("") ? 1 : -1;
							break;
						case 646135687:
							vaccineIndex = vaccineProduct.equals("") ? 2 : -1;
							break;
						default:
							vaccineIndex = -1;
							break;
					}
					if (vaccineIndex == 0)
					{
						vaccineProduct = "covid-19 vaccines";
					}
					else if (vaccineIndex == 1)
					{
						vaccineProduct = "SARS-CoV-2 antigen vaccine";
					}
					else if (vaccineIndex == 2)
					{
						vaccineProduct = "SARS-CoV-2 mRNA vaccine";
					}
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.vaccine), vaccineProduct}, details));

					String medicinalProduct = vaccination.medicinalProduct;
					// Known product codes are replaced by product names; any other code is shown
					// unchanged.
					switch (medicinalProduct)
					{
						case "EU/1/20/1507":
							medicinalProduct = "COVID-19 Vaccine Moderna";
							break;
						case "EU/1/20/1525":
							medicinalProduct = "COVID-19 Vaccine Janssen";
							break;
						case "EU/1/20/1528":
							medicinalProduct = "Comirnaty";
							break;
						case "EU/1/21/1529":
							medicinalProduct = "";
							break;
						default:
							break;
					}
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.medicinalProduct), medicinalProduct}, details));

					String manufacturer = vaccination.manufacturer;
					String manufacturerName;
					// Unknown organisation codes are shown with hyphens turned into spaces, for
					// example "ORG-123" becomes "ORG 123".
					switch (manufacturer)
					{
						case "ORG-100001417":
							manufacturerName = "Janssen-Cilag International";
							break;
						case "ORG-100001699":
							manufacturerName = "AstraZeneca AB";
							break;
						case "ORG-100006270":
							manufacturerName = "Curevac AG";
							break;
						case "ORG-100010771":
							manufacturerName = "Sinopharm Weiqida Europe Pharmaceutical s.r.o. - Prague location";
							break;
						case "ORG-100013793":
							manufacturerName = "CanSino Biologics";
							break;
						case "ORG-100020693":
							manufacturerName = "China Sinopharm International Corp. - Beijing location";
							break;
						case "ORG-100024420":
							manufacturerName = "Sinopharm Zhijun (Shenzhen) Pharmaceutical Co. Ltd. - Shenzhen location";
							break;
						case "ORG-100030215":
							manufacturerName = "Biontech Manufacturing GmbH";
							break;
						case "ORG-100031184":
							manufacturerName = "Moderna Biotech Spain S.L.";
							break;
						case "ORG-100032020":
							manufacturerName = "Novavax CZ AS";
							break;
						default:
							manufacturerName = manufacturer.replace('-', ' ');
							break;
					}
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.manufacturer), manufacturerName}, details));
					// Shown as a fraction of doses, for example dose 2 of a 2-dose series prints
					// "2/2".
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.doses), vaccination.doseNumber + "/" + vaccination.seriesOfDoses}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.dateOfVaccination), DccDates.formatDate(vaccination.date)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.country), vaccination.country}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.certificateIssuer), vaccination.issuer}, details));
					headerText = details.append(String.format("", getString(R.string.certificateIdentifier), vaccination.certificateId)).toString();
				}
				else if (payload.tests.size() > 0)
				{
					DccPayload.Test test = payload.tests.get(0);
					details = androidx.activity.result.a_2.a("");
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.test)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.disease), payload.translateDisease(test.target)}, details));

					String testType = test.type;
					if (testType.equals(""))
					{
						testType = "Rapid immunoassay";
					}
					else if (testType.equals(""))
					{
						testType = "Nucleic acid amplification with probe detection";
					}
					String testText = StringFormatter.format("", new Object[] {getString(R.string.typeOfTest), testType}, details);

					if ("".equals(test.type) && !test.name.isEmpty())
					{
						testText = StringFormatter.format("", new Object[] {getString(R.string.testName), test.name}, androidx.activity.result.a_2.a(testText));
					}
					if ("".equals(test.type) && !test.manufacturer.isEmpty())
					{
						StringBuilder manufacturerBuilder = androidx.activity.result.a_2.a(testText);
						Object[] manufacturerArgs = new Object[2];
						manufacturerArgs[0] = getString(R.string.testNameAndManufacturer);
						String manufacturer = test.manufacturer;
						// the list of rapid antigen tests is loaded once from the raw resource
						if (DccPayload.testNames == null)
						{
							DccPayload.testNames = new HashMap<>();
							try
							{
								InputStream stream = getResources().openRawResource(R.raw.rapid_antigen_tests);
								Scanner scanner = new Scanner(stream);
								String json = scanner.useDelimiter("").next();
								scanner.close();
								JSONArray array = new JSONArray(json);
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject jsonObject = array.getJSONObject(i);
									String deviceId = jsonObject.getString("id_device");
									String commercialName = jsonObject.getString("commercial_name");
									String country = jsonObject.getJSONObject("manufacturer").getString("country");
									// Each value is the commercial name followed by the
									// manufacturer country, for example an entry named X from DE
									// maps its device id to "X (DE)".
									DccPayload.testNames.put(deviceId, commercialName + " (" + country + ")");
								}
							}
							catch (JSONException exception)
							{
								exception.printStackTrace();
							}
						}
						String testName = DccPayload.testNames.get(manufacturer);
						// A device id missing from the list is shown as the raw code.
						manufacturerArgs[1] = testName != null ? testName : manufacturer;
						testText = StringFormatter.format("", manufacturerArgs, manufacturerBuilder);
					}
					details = androidx.activity.result.a_2.a(testText);
					String collectionText = StringFormatter.format("", new Object[] {getString(R.string.dateTimeOfCollection), DccDates.formatDateTime(test.sampleDate)}, details);
					if ("".equals(test.type) && !test.resultDate.isEmpty())
					{
						collectionText = StringFormatter.format("", new Object[] {getString(R.string.dateTimeOfTestResult), DccDates.formatDateTime(test.resultDate)}, androidx.activity.result.a_2.a(collectionText));
					}
					details = androidx.activity.result.a_2.a(collectionText);

					String result = test.result;
					if (result.equals(""))
					{
						result = "Detected";
					}
					else if (result.equals(""))
					{
						result = "Negative";
					}
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.testResult), result}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.testingCentre), test.testCenter}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.country), test.country}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.certificateIssuer), test.issuer}, details));
					headerText = StringFormatter.format("", new Object[] {getString(R.string.certificateIdentifier), test.certificateId}, details);
				}
				else if (payload.recoveries.size() > 0)
				{
					DccPayload.Recovery recovery = payload.recoveries.get(0);
					details = androidx.activity.result.a_2.a("");
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.recoveryStatement)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.disease), payload.translateDisease(recovery.targetDisease)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.dateOfFirstPositiveTest), DccDates.formatDate(recovery.firstPositiveDate)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.certificateValidFrom), DccDates.formatDate(recovery.dateOfFirstPositive)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.certificateValidUntil), DccDates.formatDate(recovery.validUntil)}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.country), recovery.country}, details));
					details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.certificateIssuer), recovery.issuer}, details));
					headerText = details.append(String.format("", getString(R.string.certificateIdentifier), recovery.certificateId)).toString();
				}
				// The signing-certificate section always follows the record section; its fields
				// come from what fillCertificateInfo wrote during verification.
				details = androidx.activity.result.a_2.a(TextJoiner.join(headerText, ""));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.signingCertificate)}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.commonName), payload.certificate.commonName}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.organization), payload.certificate.organization}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.organizationUnit), payload.certificate.organizationalUnit}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.country), payload.certificate.country}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.validFrom), DccDates.formatCertDate(payload.certificate.notBefore)}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.validTo), DccDates.formatCertDate(payload.certificate.notAfter)}, details));
				details = androidx.activity.result.a_2.a(StringFormatter.format("", new Object[] {getString(R.string.issuer), payload.certificate.issuer}, details));
				// detailsText began as summaryText, so the final header reads summary, then the
				// record details, then the signing certificate details.
				headerText = detailsText.append(StringFormatter.format("", new Object[] {getString(R.string.serialNumber), payload.certificate.serialNumber}, details) + "").toString();
			}
			else
			{
				headerText = summaryText;
			}
			// verifyCertificate stores its rule error here, with an empty string for an accepted
			// certificate, so this value drives the icon and colour below.
			errorText = payload.text;
		}
		else
		{
			errorText = getString(R.string.Data_does_not_contain_certificate);
		}

		((TextView)findViewById(R.id.textView_info)).setText(Html.fromHtml(headerText));

		// The error text is shown only when isDescription is on; it turns red only when details
		// are enabled and a header was built.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDescription", false))
		{
			TextView textViewErrorText = findViewById(R.id.textView_errorText);
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDetails", false) && !headerText.isEmpty())
			{
				textViewErrorText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
			}
			textViewErrorText.setText(errorText);
		}
		// Hides the front-camera information text that resetViews may have shown.
		findViewById(R.id.textView_informationText).setVisibility(View.GONE);

		((ImageView)findViewById(R.id.imageView_status)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.imageView_status)).setImageResource(errorText.isEmpty() ? R.drawable.ic_baseline_check_circle_outline_24 : R.drawable.ic_baseline_cancel_24);
		((ImageView)findViewById(R.id.imageView_status)).setColorFilter(new PorterDuffColorFilter(errorText.isEmpty() ? 0xFF99CC00 : 0xFFFF4444, PorterDuff.Mode.SRC_IN));

		// A stored value of 0 or less skips the delayed action; a value that is not numeric makes
		// parseInt throw.
		int timeout = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("notifyTime", "0"));
		if (timeout > 0)
		{
			new Thread(new DelayedActionRunnable(this, timeout)).start();
		}
	}

	/**
	 * Called on return from the settings screen (request 0 from onPinEntered). It applies the same
	 * immersive flags as onCreate, releases the old controller and builds a new one from the
	 * current preferences. The new controller is only started when onResume hands it to the
	 * preview.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		if (cameraSource != null)
		{
			cameraSource.release();
		}
		startCamera(lightOn);
		resetViews();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// Portrait is locked and keep-screen-on is set before super.onCreate, so the window is
		// configured before any content is attached.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getDelegate().applyDayNight();
		setContentView(R.layout.activity_main);

		// The marker flag is stored in its own preferences file named after the key, not in the
		// default file, so it survives changes to the default preferences.
		final String PREFS_NAME = super.getPackageName() + "_preferences";
		final String PREF_VERSION_CODE_KEY = "_has_set_default_values";
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_VERSION_CODE_KEY, MODE_PRIVATE);
		// Runs once per install: the XML defaults from preferences.xml are written into the
		// package's default preferences file, so later reads with fallback values get the defaults
		// from the XML.
		if (!sharedPreferences.getBoolean(PREF_VERSION_CODE_KEY, false)) // only the first time
		{
			androidx.preference.PreferenceManager pm = new androidx.preference.PreferenceManager(this);
			pm.setSharedPreferencesName(PREFS_NAME);
			pm.setSharedPreferencesMode(MODE_PRIVATE);
			pm.inflateFromResource(this, R.xml.preferences, null);
			sharedPreferences.edit().putBoolean(PREF_VERSION_CODE_KEY, true).apply();
		}

		printerManager = new DccEnvelope();

		cameraPreview = findViewById(R.id.preview);
		graphicOverlay = findViewById(R.id.graphicOverlay);

		// Restores the torch state so the toggle and the first startCamera agree.
		lightOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isLight", false);
		ToggleButton toggleButton1 = findViewById(R.id.toggleButton_light);
		toggleButton1.setChecked(lightOn);
		toggleButton1.setOnClickListener(new ActionClickListener(this, 0));

		((ImageButton)findViewById(R.id.buttonSettings)).setOnClickListener(new ActionClickListener(this, 1));
		((ImageButton)findViewById(R.id.buttonBack)).setOnClickListener(new ActionClickListener(this, 2));

		resetViews();

		// The sounds are static so verifyCertificate can play them from any thread; at most 10
		// streams play at once, on the notification stream, and the pool is released in onDestroy.
		SoundPlayer.soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
		SoundPlayer.beep = SoundPlayer.soundPool.load(this, R.raw.beep, 1);
		SoundPlayer.beepErr = SoundPlayer.soundPool.load(this, R.raw.beep2, 1);

		new Thread(new ActionRunnable(this, 0)).start();

		// Request code 1 is the one onRequestPermissionsResult waits for before it starts the
		// camera.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			startCamera(lightOn);
		}
		else
		{
			String[] permissions = new String[] {Manifest.permission.CAMERA};
			if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
			{
				PermissionRequestListener requestListener = new PermissionRequestListener(this, permissions);
				Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, requestListener).show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, permissions, 1);
			}
		}

		// Daily download job, first run one hour after scheduling; the unique name with KEEP means
		// a later onCreate leaves an already scheduled job and its timing unchanged.
		PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(WorkerDownload.class, 1L, TimeUnit.DAYS);
		workRequestBuilder.setInitialDelay(1L, TimeUnit.HOURS);
		PeriodicWorkRequest periodicWorkRequest = workRequestBuilder.build();
		WorkManager workManager = WorkManager.getInstance(this);
		workManager.enqueueUniquePeriodicWork("workerEuDccDownload", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
	}

	/**
	 * Releases the camera held by the preview, saves the torch state only if it differs from the
	 * stored preference, and frees the sound pool.
	 */
	@Override public void onDestroy()
	{
		super.onDestroy();

		if (cameraPreview != null)
		{
			CameraController previewSource = cameraPreview.cameraSource;
			if (previewSource != null)
			{
				previewSource.release();
				cameraPreview.cameraSource = null;
			}
		}

		if (lightOn != PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isLight", false))
		{
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isLight", lightOn).apply();
		}

		SoundPlayer.soundPool.release();
	}

	/**
	 * Stops the preview but keeps the controller so onResume can restart it. It tears down the
	 * printer links that onResume opened, choosing them by the same non-empty address or
	 * device-name checks.
	 */
	@Override public void onPause()
	{
		super.onPause();

		if (cameraPreview != null)
		{
			CameraController previewSource = cameraPreview.cameraSource;
			if (previewSource != null)
			{
				previewSource.stop();
			}
		}

		DccEnvelope envelope = printerManager;
		if (!envelope.bluetoothAddress.isEmpty())
		{
			BluetoothPrinter bluetoothPrinter = envelope.bluetoothPrinter;
			// Locks on the printer object, the same lock onResume and the print code use, so the
			// connection threads are not swapped halfway through.
			synchronized (bluetoothPrinter)
			{
				Log.d("Bluetooth", "stop");
				BluetoothPrinter.ConnectThread connectThread = bluetoothPrinter.connectThread;
				if (connectThread != null)
				{
					connectThread.cancel();
					bluetoothPrinter.connectThread = null;
				}
				BluetoothPrinter.ConnectedThread connectedThread = bluetoothPrinter.connectedThread;
				if (connectedThread != null)
				{
					connectedThread.cancel();
					bluetoothPrinter.connectedThread = null;
				}
				bluetoothPrinter.setState(0);
			}
		}
		if (!envelope.usbDeviceName.isEmpty())
		{
			UsbDeviceMonitor usbPrinter = envelope.usbPrinter;
			usbPrinter.disconnect();
			// Unregisters the USB permission receiver of this monitor; onResume creates a new
			// monitor each time.
			usbPrinter.context.unregisterReceiver(usbPrinter.receiver);
		}
	}

	/**
	 * Applies kiosk mode, restarts the camera preview and reconnects printers from the current
	 * preferences. A failure while starting the preview releases the controller and sets it to
	 * null, so later resumes skip the camera until startCamera runs again.
	 */
	@Override public void onResume()
	{
		super.onResume();

		boolean kioskMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isKioskMode", false);
		findViewById(R.id.toggleButton_light).setVisibility(kioskMode ? View.GONE : View.VISIBLE);
		((ImageButton)findViewById(R.id.buttonSettings)).setImageResource(kioskMode ? 0 : R.drawable.ic_settings_black_24dp);
		findViewById(R.id.buttonBack).setVisibility(kioskMode ? View.GONE : View.VISIBLE);

		CameraController source = cameraSource;
		if (source != null)
		{
			try
			{
				CameraSourcePreview preview = cameraPreview;
				preview.overlay = graphicOverlay;
				preview.cameraSource = source;
				preview.startRequested = true;
				preview.startIfReady();
			}
			catch (Exception exception)
			{
				cameraSource.release();
				cameraSource = null;
			}
		}

		DccEnvelope envelope = printerManager;
		String bluetoothPrinterSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("bluetoothPrinter", "");
		// Stored values have the form "name\naddress" and only the part after the first newline is
		// kept, for example "Printer\n00:11:22:33:44:55" gives "00:11:22:33:44:55"; with no
		// newline, indexOf returns -1 and the whole string is kept.
		envelope.bluetoothAddress = bluetoothPrinterSetting.substring(bluetoothPrinterSetting.indexOf("\n") + 1);
		String usbPrinterSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("usbPrinter", "");
		envelope.usbDeviceName = usbPrinterSetting.substring(usbPrinterSetting.indexOf("\n") + 1);
		if (!envelope.bluetoothAddress.isEmpty())
		{
			// A fresh BluetoothPrinter is created on every resume, and the one onPause stopped is
			// dropped.
			BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
			envelope.bluetoothPrinter = bluetoothPrinter;
			bluetoothPrinter.address = envelope.bluetoothAddress;
			bluetoothPrinter.adapter = BluetoothAdapter.getDefaultAdapter();
			synchronized (bluetoothPrinter)
			{
				// An address that fails the format check leaves the printer unconnected, with no
				// message.
				if (BluetoothAdapter.checkBluetoothAddress(bluetoothPrinter.address))
				{
					BluetoothDevice remoteDevice = bluetoothPrinter.adapter.getRemoteDevice(bluetoothPrinter.address);
					Log.d("Bluetooth", "connect to: " + remoteDevice);
					// State 2 is the value set right after a ConnectThread starts, so an attempt
					// still in progress is cancelled before a new one begins.
					if (bluetoothPrinter.state == 2)
					{
						BluetoothPrinter.ConnectThread connectThread = bluetoothPrinter.connectThread;
						if (connectThread != null)
						{
							connectThread.cancel();
							bluetoothPrinter.connectThread = null;
						}
					}
					BluetoothPrinter.ConnectedThread connectedThread = bluetoothPrinter.connectedThread;
					if (connectedThread != null)
					{
						connectedThread.cancel();
						bluetoothPrinter.connectedThread = null;
					}
					bluetoothPrinter.connectThread = bluetoothPrinter.new ConnectThread(remoteDevice);
					bluetoothPrinter.connectThread.start();
					bluetoothPrinter.setState(2);
				}
			}
		}
		if (!envelope.usbDeviceName.isEmpty())
		{
			// For each attached device that the monitor matches, a USB permission request is sent
			// by broadcast; the connection that printing needs is set up outside this method.
			UsbDeviceMonitor usbPrinter = new UsbDeviceMonitor(this);
			envelope.usbPrinter = usbPrinter;
			usbPrinter.vidPid = envelope.usbDeviceName;
			usbPrinter.disconnect();
			for (UsbDevice device : usbPrinter.usbManager.getDeviceList().values())
			{
				if (usbPrinter.matchesDevice(device))
				{
					PendingIntent broadcast = PendingIntent.getBroadcast(usbPrinter.context, 0, new Intent("com.example.device.USB_PERMISSION"), 0);
					usbPrinter.usbManager.requestPermission(device, broadcast);
				}
			}
		}
	}

	/**
	 * Only request code 1 (camera) is handled here. An empty result array, as when the request is
	 * interrupted, counts as a denial: the camera is not started and a dialog is shown instead.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startCamera(lightOn);
				}
				else
				{
					new AlertDialog.Builder(this)
					.setMessage(R.string.no_camera_permission)
					.setPositiveButton(R.string.ok, new FinishActivityListener(this))
					.show();
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	/**
	 * Returns the screen to its idle state before a scan: clears both text views, hides the status
	 * icon, and in front-camera mode shows the informationText preference.
	 */
	public final void resetViews()
	{
		((TextView)findViewById(R.id.textView_info)).setText("");

		((TextView)findViewById(R.id.textView_errorText)).setText("");

		TextView textViewInformationText = findViewById(R.id.textView_informationText);
		if (CameraPreferences.isFrontCamera(this))
		{
			textViewInformationText.setVisibility(View.VISIBLE);

			textViewInformationText.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("informationText", null));
		}
		else
		{
			textViewInformationText.setVisibility(View.GONE);
		}

		findViewById(R.id.imageView_status).setVisibility(View.GONE);
	}

	/**
	 * Builds the detector chain and a CameraController set for QR scanning, but does not start the
	 * preview, since onResume does that. If the detector is not operational, a dialog is shown and
	 * a raw-frame callback with a fresh reader is installed as well.
	 */
	@SuppressLint("InlinedApi")
	public final void startCamera(boolean lightOn)
	{
		DetectorOptions detectorOptions = new DetectorOptions();
		detectorOptions.formats = 256; // QR codes only
		DetectorFactory detectorFactory = new DetectorFactory(this, detectorOptions);
		DetectorWrapper barcodeDetector = new DetectorWrapper(detectorFactory);
		PreviewFrameCallback fallbackCallback;
		if (!barcodeDetector.isOperational())
		{
			new AlertDialog.Builder(this).setMessage(R.string.Vision_not_operational).setPositiveButton(R.string.ok, null).show();
			// decode the preview frames directly when the detector is unavailable
			fallbackCallback = new PreviewFrameCallback();
			barcodeReader = new MultiFormatReader();
		}
		else
		{
			fallbackCallback = null;
		}

		ThresholdProcessor<Detection> factory = new ThresholdProcessor<>();
		factory.listener = new BarcodeListener();
		// The detector's processor is swapped under its lock, and any previous processor is
		// released first.
		synchronized (barcodeDetector.lock)
		{
			if (barcodeDetector.processor != null)
			{
				((ThresholdProcessor<?>)barcodeDetector.processor).release();
			}
			barcodeDetector.processor = factory;
		}

		MultiDetector multiDetector = new MultiDetector();
		multiDetector.detectors.add(barcodeDetector);
		if (multiDetector.detectors.size() == 0)
		{
			throw new RuntimeException("No underlying detectors added to MultiDetector.");
		}

		Context applicationContext = getApplicationContext();
		CameraController controller = new CameraController();
		if (applicationContext == null)
		{
			throw new IllegalArgumentException("No context supplied.");
		}
		controller.context = applicationContext;

		// Facing 1 is chosen only if the front-camera preference is on and the device actually
		// reports a front camera; otherwise facing stays 0.
		int facing = 0;
		if (CameraPreferences.isFrontCamera(this))
		{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					facing = 1;
					break;
				}
			}
		}
		if (facing != 0 && facing != 1)
		{
			throw new IllegalArgumentException("Invalid camera: " + facing);
		}
		controller.facing = facing;
		// Requests a 1024x768 preview at 30 fps with continuous focus; the zoom is 1.3 for the
		// back camera and 1.0 for the front.
		controller.requestedPreviewWidth = 1024;
		controller.requestedPreviewHeight = 768;
		controller.requestedFps = 30.0f;
		controller.flashMode = lightOn ? Camera.Parameters.FLASH_MODE_TORCH : null;
		controller.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		controller.zoom = CameraPreferences.isFrontCamera(this) ? 1.0f : 1.3f;
		controller.frameProcessor = controller.new FrameProcessor(multiDetector);
		cameraSource = controller;
		// Null when the detector works, so frames reach only the detector's FrameProcessor;
		// otherwise PreviewFrameCallback also decodes raw frames.
		controller.previewCallback = fallbackCallback;
	}

	public class MultiDetectorProcessor extends DetectorProcessor<Detection>
	{
	}

	/**
	 * Receives the detections that ThresholdProcessor passes on and forwards each non-empty raw
	 * value to verifyCertificate.
	 */
	public class BarcodeListener implements ThresholdProcessor.ThresholdListener<Detection>
	{
		@Override public void onThresholdPassed(Detection detection)
		{
			final String contents = detection.rawValue;
			if (contents != null && contents.length() > 0)
			{
				verifyCertificate(contents);
			}
		}
	}

	/**
	 * Decodes scanned text into a DccPayload and checks it. It sets checked only when a key is
	 * found, the signature verifies and the expiry claim is in the future. It then applies the
	 * required-document preferences, beeps, may print a receipt, and posts the result to the UI
	 * thread.
	 */
	public final void verifyCertificate(String certificate)
	{
		// Seconds use integer division, so a repeat scan after 9.9 s gives 9 and is ignored, while
		// after 10.0 s it gives 10 and is checked again; different text is always checked.
		if (certificate.equals(currentCertificate) && (System.currentTimeMillis() - lastVerifyTime) / 1000 < 10) // only once within defined number of seconds
		{
			return;
		}
		currentCertificate = certificate;
		lastVerifyTime = System.currentTimeMillis();

		Runnable runnable;
		if (certificate.startsWith(""))
		{
			CertificateVerifier certificateVerifier = new CertificateVerifier();
			DccPayload dccPayload = new DccPayload();
			try
			{
				if (!certificate.startsWith(""))
				{
					throw new Exception("No certificate data");
				}
				// The first four characters are dropped before the Base45 decode.
				String base64EncodedCWT = certificate.substring(4);
				byte[] baseEncodedCWT = Base45Decoder.instance.decode(base64EncodedCWT);

				// ZLib decompression
				Inflater decompresser = new Inflater();
				decompresser.setInput(baseEncodedCWT);
				// A single inflate call into an 8192-byte buffer; decompressedLength is the number
				// of bytes produced, and data keeps only those.
				byte[] decompressedCWT = new byte[8192];
				int decompressedLength;
				try
				{
					decompressedLength = decompresser.inflate(decompressedCWT);
				}
				finally
				{
					decompresser.end();
				}
				byte[] data = new byte[decompressedLength];
				System.arraycopy(decompressedCWT, 0, data, 0, decompressedLength);

				// The decoded CBOR array has the protected header bytes at index 0, the
				// unprotected header map at 1 and, at 2, a byte string that is decoded further
				// down as the claims map.
				CBORObject derNode = CBORObject.DecodeFromBytes(data);

				byte[] signature = derNode.get(2).GetByteString();
				byte[] bodyProtected = derNode.get(0).GetByteString();
				CBORObject unprotected = derNode.get(1);

				CBORObject keyId = null;
				// The key id is read from the protected header first; the unprotected header is
				// used when the protected bytes are empty, cannot be parsed, or have no KID entry.
				if (bodyProtected.length > 0)
				{
					try
					{
						keyId = CBORObject.DecodeFromBytes(bodyProtected).get(CoseHeaders.KID.id);
						if (keyId == null)
						{
							keyId = unprotected.get(CoseHeaders.KID.id);
						}
					}
					catch (Exception ignored)
					{
						keyId = unprotected.get(CoseHeaders.KID.id);
					}
				}
				else
				{
					keyId = unprotected.get(CoseHeaders.KID.id);
				}
				// Base64.DEFAULT ends its output with a newline, so trim is needed for the string
				// to match the keys in CertificateStore; a missing key id throws here and ends in
				// the catch.
				String keyIdStr = Base64.encodeToString(keyId.GetByteString(), Base64.DEFAULT).trim();

				CBORObject body = CBORObject.DecodeFromBytes(signature);

				CBORObject issuedAt = body.get(1);
				// The results are discarded; these calls only make a claim of the wrong CBOR type
				// throw, which sends decoding to the catch below.
				issuedAt.AsString();

				CBORObject issuedFor = body.get(6);
				issuedFor.AsNumber();

				CBORObject claims = body.get(4);
				claims.AsNumber();

				// Claim -260 is converted to JSON and parsed into the payload's name, vaccination,
				// test and recovery lists.
				dccPayload.json = body.get(-260).ToJSONString();
				dccPayload.parseJson();

				String key = CertificateStore.getInstance().certificates.get(keyIdStr);
				// An unknown key id leaves checked untouched here, so the payload is reported as
				// not checked.
				if (key != null)
				{
					byte[] bytes = Base64.decode(key, Base64.DEFAULT);

					ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
					X509Certificate authorCert = (X509Certificate)CertificateFactory.getInstance("").generateCertificate(inputStream);

					certificateVerifier.fillCertificateInfo(authorCert, dccPayload);

					// Needs both the signature check over the decompressed data and the claim
					// under key 4 to be later than now in epoch seconds, for example 1700000000
					// against a current 1690000000.
					dccPayload.checked = certificateVerifier.verifySignature(data, authorCert) && claims.AsNumber().compareTo(System.currentTimeMillis() / 1000) > 0;
				}
			}
			catch (Exception e)
			{
				// Any decoding or verification failure keeps the exception message in
				// payload.text; the rule result below overwrites it at the end.
				e.printStackTrace();
				dccPayload.text = e.getMessage();
			}
			// An unverified payload with no parsed family name is reported as invalid data, and
			// one with a name as an invalid signature.
			String error = dccPayload.checked ? "" : getString((dccPayload.name.familyName == null) ? R.string.Invalid_data : R.string.Invalid_signature);
			// The branches are tried in order, and the first one whose required flag and data both
			// hold decides. With vaccination and test both required, a payload with only a test
			// skips the first branch and passes or fails on the test rules. The "Missing ... data"
			// messages apply only when no earlier branch matched.
			if (dccPayload.checked)
			{
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVaccinationRequired", false) && dccPayload.vaccinations.size() > 0)
				{
					if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isCompletteVaccinationRequired", false))
					{
						error = "";
					}
					else
					{
						DccPayload.Vaccination vaccination = dccPayload.vaccinations.get(0);
						// Complete means doseNumber is at least seriesOfDoses; with
						// daysAfterVaccination "14", a 10-day-old dose gives the "only 10 days
						// ago" message and a 20-day-old one passes. An unparsable date keeps the
						// preset message.
						if (vaccination.doseNumber >= vaccination.seriesOfDoses)
						{
							error = "No parsable date of vaccination.";
							try
							{
								long daysAfter = DccDates.daysSince(vaccination.date);
								error = daysAfter < Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("daysAfterVaccination", "0")) ? getString(R.string.Vaccination_only_N_days_ago, daysAfter) : "";
							}
							catch (Exception ignored)
							{
							}
						}
						else
						{
							error = getString(R.string.Incomplete_vaccination);
						}
					}
				}
				else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTestRequired", false) && dccPayload.tests.size() > 0)
				{
					error = "No parsable datetime of test.";
					try
					{
						DccPayload.Test test = dccPayload.tests.get(0);
						long daysAfter = DccDates.daysSince(test.sampleDate);
						// A sample older than daysAfterTest days is rejected with its age;
						// otherwise the test result field decides between acceptance and the
						// disease-detected message.
						error = daysAfter > Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("daysAfterTest", "0")) ? getString(R.string.Test_N_days_ago, daysAfter) : "".equals(test.result) ? "" : getString(R.string.Disease_detected);
					}
					catch (Exception ignored)
					{
					}
				}
				else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isRecoveryRequired", false) && dccPayload.recoveries.size() > 0)
				{
					error = "No parsable date of recovery.";
					try
					{
						DccPayload.Recovery recovery = dccPayload.recoveries.get(0);
						long daysAfter = DccDates.daysSince(recovery.dateOfFirstPositive);
						// Age is counted from the recovery record's dateOfFirstPositive; an age
						// above daysAfterRecovery gives the "N days ago" message, and a
						// non-numeric setting keeps the preset message.
						error = daysAfter > Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("daysAfterRecovery", "0")) ? getString(R.string.Recovery_N_days_ago, daysAfter) : "";
					}
					catch (Exception ignored)
					{
					}
				}
				else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVaccinationRequired", false) && dccPayload.vaccinations.size() == 0)
				{
					error = getString(R.string.Missing_vaccination_data);
				}
				else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTestRequired", false) && dccPayload.tests.size() == 0)
				{
					error = getString(R.string.Missing_test_data);
				}
				else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isRecoveryRequired", false) && dccPayload.recoveries.size() == 0)
				{
					error = getString(R.string.Missing_recovery_data);
				}
				else
				{
					error = "";
				}
			}
			if (error.isEmpty())
			{
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("", false))
				{
					SoundPlayer.soundPool.play(SoundPlayer.beep, 0.1f, 0.1f, 1, 0, 1.0f);
				}

				DccEnvelope envelope = printerManager;
				String license = PreferenceManager.getDefaultSharedPreferences(this).getString("license", null);
				int licenseLevel = 0;
				try
				{
					// A missing or malformed license JSON leaves the level at 0, which selects the
					// fixed test receipt below.
					licenseLevel = new JSONObject(license).getInt("licenseLevel");
				}
				catch (Exception ignored)
				{
				}
				String receiptText;
				if (licenseLevel > 0)
				{
					List<DccPayload.Vaccination> vaccinations = dccPayload.vaccinations;
					String certificateId;
					// The identifier comes from the first vaccination if there is one, otherwise
					// the first test, otherwise the first recovery.
					if (vaccinations != null && !vaccinations.isEmpty())
					{
						certificateId = vaccinations.get(0).certificateId;
					}
					else
					{
						List<DccPayload.Test> tests = dccPayload.tests;
						certificateId = tests != null && !tests.isEmpty() ? tests.get(0).certificateId : dccPayload.recoveries.get(0).certificateId;
					}
					receiptText = PreferenceManager.getDefaultSharedPreferences(this).getString("receiptText", null);
					try
					{
						// Each placeholder is replaced in its own try block, so a null template or
						// a null value skips only that step. The values pass through replaceAll as
						// replacement strings, so a $ or backslash in them is read as a group
						// reference.
						receiptText = receiptText.replaceAll("\\$\\{datetime\\}", DccDates.formatTimestamp(System.currentTimeMillis()));
					}
					catch (Exception ignored)
					{
					}
					try
					{
						receiptText = receiptText.replaceAll("\\$\\{givenName\\}", dccPayload.name.givenName);
					}
					catch (Exception ignored)
					{
					}
					try
					{
						receiptText = receiptText.replaceAll("\\$\\{certificateIdentifier\\}", certificateId);
					}
					catch (Exception ignored)
					{
					}
				}
				else
				{
					receiptText = androidx.activity.result.a_2.a("{c}{l}TEST PRINT\n\n{s}").append(DccDates.formatTimestamp(System.currentTimeMillis())).append("").toString();
				}
				ArrayList<Object> lines = new ArrayList<>();
				// Only the receipt text can be added to lines; with isPrintReceipt off the list
				// stays empty, but a configured printer still receives the switch, cut and init
				// bytes.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPrintReceipt", false))
				{
					lines.add(receiptText);
				}
				// lineLength defaults to "32" characters per line; a non-numeric stored value
				// makes parseInt throw.
				int lineLength = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("lineLength", "32"));
				boolean narrowFont = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("narrowFont", false);
				boolean switchMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isSwitch", false);
				boolean cutPaper = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cutPaper", false);
				if (!envelope.bluetoothAddress.isEmpty() || !envelope.usbDeviceName.isEmpty())
				{
					ReceiptPrinter receiptPrinter = new ReceiptPrinter();
					receiptPrinter.narrowFont = narrowFont;
					receiptPrinter.doubleSize = false;
					receiptPrinter.switchMode = switchMode;
					receiptPrinter.cutPaper = cutPaper;
					receiptPrinter.printerType = 0;
					receiptPrinter.lineLength = lineLength;
					receiptPrinter.buffer = new ReceiptPrinter.Buffer();
					receiptPrinter.initCommand = ByteArrays.concat(new byte[][] {PrinterCommands.init});
					byte[] codePage = PrinterCommands.codePage;
					// Writes the zero into the shared PrinterCommands.codePage array itself, and
					// the same zero becomes rasterMode in the raster header below.
					byte rasterMode = codePage[2] = (byte)0;
					receiptPrinter.codePageCommand = ByteArrays.concat(new byte[][] {codePage});
					for (Object line : lines)
					{
						if (line instanceof Bitmap)
						{
							Bitmap bitmap = (Bitmap)line;
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							// Wider bitmaps are cropped to their left 1016 pixels, for example
							// 1200x300 becomes 1016x300.
							if (width > 1016)
							{
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, 1016, height);
								width = 1016;
							}
							int[] pixels = new int[width * height];
							bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
							// Rows are padded up to whole bytes: a width of 100 gives (100+7)/8 =
							// 13 bytes, which is 104 bit positions with 4 padding bits.
							int bytesPerRow = (width + 7) / 8;
							int imageSize = bytesPerRow * height;
							byte[] image = new byte[imageSize];
							// one bit per pixel, padding columns are set
							for (int row = 0; row < height; row++)
							{
								for (int column = 0; column < bytesPerRow * 8; column++)
								{
									if (column < width)
									{
										// A bit is set where the red channel is non-zero, and
										// padding bits are always set; the inversion below then
										// leaves black pixels (red 0) as 1 and white pixels and
										// padding as 0.
										if ((pixels[row * width + column] & 0xff0000) >> 16 != 0)
										{
											image[column / 8 + row * bytesPerRow] |= (byte)(1 << 7 - column % 8);
										}
									}
									else
									{
										image[column / 8 + row * bytesPerRow] |= (byte)(1 << 7 - column % 8);
									}
								}
							}
							for (int i = 0; i < imageSize; i++)
							{
								// The compound assignment narrows back to byte, so each byte has
								// all 8 bits flipped.
								image[i] ^= 0xffffffff;
							}
							// The row width in bytes is split into low and high bytes, for example
							// 300 gives 44 and 1.
							byte widthLow = (byte)(bytesPerRow % 256);
							byte widthHigh = (byte)(bytesPerRow / 256);
							// Bands hold 24 rows each, rounded up: a height of 50 gives 3 bands of
							// 24, 24 and 2 rows, and a height of 48 gives 2 full bands.
							int bands = (height + 23) / 24;
							ArrayList<Byte> rasterData = new ArrayList<>();
							// raster bit image command, sent in bands of 24 rows
							byte[] header = {29, 118, 48, rasterMode, widthLow, widthHigh, 24, 0};
							for (int band = 0; band < bands; band++)
							{
								byte[] bandData;
								if (band == bands - 1)
								{
									// Only the last band changes header[6] to its row count, so
									// every earlier band keeps 24; when the height divides evenly
									// the count stays 24.
									int remainder = height % 24;
									if (remainder == 0)
									{
										header[6] = 24;
										int bandLength = bytesPerRow * 24;
										bandData = new byte[bandLength];
										System.arraycopy(image, band * 24 * bytesPerRow, bandData, 0, bandLength);
									}
									else
									{
										header[6] = (byte)remainder;
										int bandLength = remainder * bytesPerRow;
										bandData = new byte[bandLength];
										System.arraycopy(image, band * 24 * bytesPerRow, bandData, 0, bandLength);
									}
								}
								else
								{
									int bandLength = bytesPerRow * 24;
									bandData = new byte[bandLength];
									System.arraycopy(image, band * 24 * bytesPerRow, bandData, 0, bandLength);
								}
								for (int i = 0; i < 8; i++)
								{
									rasterData.add(header[i]);
								}
								for (int i = 0; i < bandData.length; i++)
								{
									rasterData.add(bandData[i]);
								}
							}
							int rasterSize = rasterData.size();
							byte[] raster = new byte[rasterSize];
							for (int i = 0; i < rasterSize; i++)
							{
								raster[i] = rasterData.get(i);
							}
							receiptPrinter.buffer.append(raster);
						}
						else
						{
							String text = (String)line;
							if (text.startsWith(""))
							{
								String qrData = text.substring(4).replace("", "");
								byte qrSize = (byte)(qrData.length() > 40 ? 5 : 7);
								if (receiptPrinter.printerType == 10)
								{
									qrSize = 7;
								}
								// The store length is the data length plus 3, split into the low
								// and high bytes at positions 3 and 4 of storeCommand, for example
								// 300 characters gives 303, which is 47 and 1.
								int storeLength = qrData.length() + 3;
								byte lengthLow = (byte)(storeLength % 256);
								byte lengthHigh = (byte)(storeLength / 256);
								byte[] sizeCommand = {};
								byte[] storeCommand = {29, 40, 107, lengthLow, lengthHigh, 49, 80, 48};
								receiptPrinter.buffer.append(new byte[] {});
								receiptPrinter.buffer.append(new byte[] {});
								receiptPrinter.buffer.append(sizeCommand);
								receiptPrinter.buffer.append(new byte[] {});
								receiptPrinter.buffer.append(storeCommand);
								receiptPrinter.buffer.append(qrData.getBytes());
								receiptPrinter.buffer.append(new byte[] {});
							}
							else
							{
								receiptPrinter.printText(text);
							}
						}
					}
					if (receiptPrinter.switchMode)
					{
						int printerType = receiptPrinter.printerType;
						byte[] switchCommand = printerType != 3 && printerType != 4 && printerType != 5 ? new byte[] {} : new byte[] {};
						receiptPrinter.buffer.append(switchCommand);
					}
					if (receiptPrinter.cutPaper)
					{
						receiptPrinter.printText("");
						receiptPrinter.buffer.append(new byte[] {});
					}
					// The job always ends with the same initCommand bytes, after any switch and
					// cut commands.
					receiptPrinter.buffer.append(receiptPrinter.initCommand);
					byte[] printData = receiptPrinter.buffer.data;
					if (!envelope.bluetoothAddress.isEmpty())
					{
						BluetoothPrinter bluetoothPrinter = envelope.bluetoothPrinter;
						if (bluetoothPrinter.state == 3)
						{
							BluetoothPrinter.ConnectedThread connectedThread;
							synchronized (bluetoothPrinter)
							{
								// connectedThread is read under the printer lock because onPause
								// and onResume replace it under that lock; the write itself
								// happens outside the lock.
								connectedThread = bluetoothPrinter.connectedThread;
							}
							connectedThread.write(printData);
						}
						else
						{
							// sent once the printer is connected
							bluetoothPrinter.pendingData = printData;
						}
					}
					// USB printing also needs an open connection, which exists only after the
					// device permission was granted.
					if (!envelope.usbDeviceName.isEmpty() && envelope.usbPrinter.connection != null)
					{
						UsbDeviceMonitor usbPrinter = envelope.usbPrinter;
						// Passing true for force lets Android detach a kernel driver that holds
						// the interface.
						usbPrinter.connection.claimInterface(usbPrinter.usbInterface, true);
						// The first transfer tries the whole job with a 3000 ms timeout; an error
						// result of -1 is clamped to 0 sent bytes.
						int transferred = Math.max(usbPrinter.connection.bulkTransfer(usbPrinter.endpoint, printData, printData.length, 3000), 0);
						if (transferred < printData.length)
						{
							int chunkLength;
							// Chunks use the first transfer's size. For 1000 bytes with 300 sent
							// first, chunks of 300, 300 and 100 follow until 1000 are sent. If
							// nothing was sent first, the chunk is the whole job, and a transfer
							// returning 0 or less ends the loop.
							if (printData.length - transferred > transferred)
							{
								chunkLength = transferred > 0 ? transferred : printData.length;
							}
							else
							{
								chunkLength = printData.length - transferred;
							}
							byte[] chunk = new byte[chunkLength];
							do
							{
								System.arraycopy(printData, transferred, chunk, 0, chunkLength);
								chunkLength = usbPrinter.connection.bulkTransfer(usbPrinter.endpoint, chunk, chunkLength, 3000);
								transferred += chunkLength;
								if (printData.length - transferred <= chunkLength)
								{
									chunkLength = printData.length - transferred;
								}
							}
							while (chunkLength > 0);
						}
					}
				}
			}
			else
			{
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isBeepErr", false))
				{
					SoundPlayer.soundPool.play(SoundPlayer.beepErr, 0.1f, 0.1f, 1, 0, 1.0f);
				}
			}
			// The rule error replaces any exception text, so showCertificate sees an empty string
			// exactly when the certificate was accepted.
			dccPayload.text = error;
			runnable = new ShowResultRunnable(this, dccPayload);
		}
		else
		{
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isBeepErr", false))
			{
				SoundPlayer.soundPool.play(SoundPlayer.beepErr, 0.1f, 0.1f, 1, 0, 1.0f);
			}
			runnable = new ActionRunnable(this, 1);
		}
		// Views are changed only inside the posted runnable, on the UI thread, whichever thread
		// called this method.
		runOnUiThread(runnable);
	}

	/**
	 * Opens settings with request code 0 and a fade; when the screen closes, onActivityResult
	 * rebuilds the camera and resets the views.
	 */
	@Override public void onPinEntered(String pin)
	{
		startActivityForResult(new Intent(this, ActivitySettings.class), 0);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
