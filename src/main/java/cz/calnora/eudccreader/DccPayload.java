/*
 * Holds one decoded health certificate: the person, their vaccination, test and recovery entries,
 * and the signer certificate details. Set json first, then call parseJson, which reads the object
 * under key "1" into these fields. Each parse call starts with a fresh name and fresh lists, so
 * calling it again replaces the earlier results instead of adding to them.
 */
package cz.calnora.eudccreader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DccPayload
{
	/**
	 * Filled by parseJson from the "nam" object.
	 */
	public DccPayload.PersonName name = new PersonName();
	public String dateOfBirth;
	public List<DccPayload.Vaccination> vaccinations = new ArrayList<Vaccination>();
	public List<DccPayload.Test> tests = new ArrayList<Test>();
	public List<DccPayload.Recovery> recoveries = new ArrayList<Recovery>();
	/**
	 * Source text for parseJson; it must be set before that call.
	 */
	public String json;
	/**
	 * Filled separately, by CertificateVerifier.fillCertificateInfo.
	 */
	public DccPayload.CertificateInfo certificate = new CertificateInfo();
	public String text;
	public boolean checked;

	
	//fn; fnt; gn; gnt; 
	public static class PersonName
	{
		public String familyName;
		public String givenName;
	}
	
	public static class Vaccination
	{
		//tg; vp; mp; ma; dn; sd; dt; co; is; ci
		public String target;
		public String vaccineProduct;
		public String medicinalProduct;
		public String manufacturer;
		public int doseNumber;
		public int seriesOfDoses;
		public String date;
		public String country;
		public String issuer;
		public String certificateId;
	}

	public static class Test
	{
		//tg; tt; nm; ma; sc; dr; tr; tc; co; is; ci
		public String target;
		public String type;
		public String name;
		public String manufacturer;
		public String sampleDate;
		public String resultDate;
		public String result;
		public String testCenter;
		public String country;
		public String issuer;
		public String certificateId;
	}

	public static class Recovery
	{
		//tg; fr; co; is; df; du; ci 
		public String targetDisease;
		public String firstPositiveDate;
		public String country;
		public String issuer;
		public String dateOfFirstPositive;
		public String validUntil;
		public String certificateId;
	}
	
	public static class CertificateInfo
	{
		public String country;
		public String organization;
		public String commonName;
		public String organizationalUnit;
		public long notBefore;
		public long notAfter;
		public String issuer;
		public String serialNumber;
	}

	/**
	 * Static, so one map is shared by every instance; this class never assigns it.
	 */
	public static Map<String, String> testNames;

	public void parseJson() throws JSONException
	{
		// Throws JSONException if the text is not a JSON object or lacks key "1" or its "nam"
		// object.
		JSONObject payload = new JSONObject(this.json);
		JSONObject credential = payload.getJSONObject("1");

		
		// Starting with new lists keeps a second parse from appending to the first.
		this.vaccinations = new ArrayList<Vaccination>();
		this.tests = new ArrayList<Test>();
		this.recoveries = new ArrayList<Recovery>();
		name = new PersonName();
		
		String ver = credential.optString("ver");
		this.dateOfBirth = credential.optString("dob");
		
		JSONObject subj = credential.getJSONObject("nam");
		subj.optString("fnt");
		name.familyName = subj.optString("fn");
		subj.optString("gnt");
		name.givenName = subj.optString("gn");
		

		// The "v", "t" and "r" arrays are optional. optJSONArray returns null when a key is absent
		// or not an array, and that category is then skipped.
		JSONArray vaccOrNull = credential.optJSONArray("v");
		if (vaccOrNull != null)
		{
			for (int i = 0; i < vaccOrNull.length(); i++)
			{
				JSONObject vacc = vaccOrNull.getJSONObject(i);
				Vaccination v = new Vaccination();
				
				// optString returns "" for a missing key, so absent fields become empty strings
				// instead of null.
				v.target = vacc.optString("tg");
				v.vaccineProduct = vacc.optString("vp");
				v.medicinalProduct = vacc.optString("mp");
				v.manufacturer = vacc.optString("ma");
				v.doseNumber = vacc.optInt("dn");
				// A dose count or series size that is missing or not numeric becomes 0.
				v.seriesOfDoses = vacc.optInt("sd");
				v.date = vacc.optString("dt");
				v.country = vacc.optString("co");
				v.issuer = vacc.optString("is");
				v.certificateId = vacc.optString("ci");
				
				this.vaccinations.add(v);
			}
		}
		
		JSONArray testOrNull = credential.optJSONArray("t");
		if (testOrNull != null)
		{
			for (int i = 0; i < testOrNull.length(); i++)
			{
				JSONObject obj = testOrNull.getJSONObject(i);
				Test t = new Test();
				t.target = obj.optString("tg");
				t.type = obj.optString("tt");
				t.name = obj.optString("nm");
				t.manufacturer = obj.optString("ma");
				t.sampleDate = obj.optString("sc");
				t.resultDate = obj.optString("dr");
				t.result = obj.optString("tr");
				t.testCenter = obj.optString("tc");
				t.country = obj.optString("co");
				t.issuer = obj.optString("is");
				t.certificateId = obj.optString("ci");
				
				this.tests.add(t);
			}
		}
		
		JSONArray recoverOrNull = credential.optJSONArray("r");
		if (recoverOrNull != null)
		{
			for (int i = 0; i < recoverOrNull.length(); i++)
			{
				JSONObject obj = recoverOrNull.getJSONObject(i);
				Recovery r = new Recovery();
				
				r.targetDisease = obj.optString("tg");
				r.firstPositiveDate = obj.optString("fr");
				r.country = obj.optString("co");
				r.issuer = obj.optString("is");
				r.dateOfFirstPositive = obj.optString("df");
				r.validUntil = obj.optString("du");
				r.certificateId = obj.optString("ci");
				
				this.recoveries.add(r);
			}
		}
		
	}
	
	public String translateDisease(String disease)
	{ 
		// Only the one listed code becomes "COVID-19", and every other value comes back unchanged.
		// A null argument throws NullPointerException, because Java does not allow a switch on a
		// null string.
		switch(disease)
		{
			case "840539006":
				return "COVID-19";
		}
		return disease;
	}

	
}
