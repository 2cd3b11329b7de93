package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

/**
 * Resume.asmx: the résumé sections that the editors load and save, under the keys named in
 * Resumes. GetMyInfo types 1-8 (on resumes.myInfo), UpMyInfo, UpEdu, UpExp, UpTrain, UpJobTarget,
 * UpAdditionInfo, SetConfidentialInfo, DeleteProcess. A section object never saved reads as its
 * entry in the data file's "blankSections", with the résumé's guid; a list or text never saved
 * reads as "0"; a list that DeleteProcess empties, or a text saved empty, is removed again. Writes
 * answer "1", or "0" for a résumé (or entry) that is not there.
 */
public class Sections {

	static final String NEW_GUID = "00000000-0000-0000-0000-000000000000";
	/** The entry lists by DeleteProcess Type (1, 2, 3). */
	static final String[] LISTS = { "Education", "WorkExperience", "Training" };
	private final SoapServer server;

	Sections(SoapServer server) {
		this.server = server;
		Map<String, SoapServer.Handler> m = server.resumes.myInfo;
		m.put("1", p -> object(p, "BasicInfo", "ResumeGuid"));
		m.put("2", p -> object(p, "ContactInfo", "resumeGuid"));
		m.put("3", p -> list(p, "Education"));
		// 4 with GuidStr: the Description of that entry only
		m.put("4", p -> p.has("GuidStr") ? description(p) : list(p, "WorkExperience"));
		m.put("5", p -> object(p, "CareerObjective", "ResumeGuid"));
		m.put("6", p -> list(p, "Training"));
		m.put("7", p -> {
			JsonObject r = server.resumes.own(p.get("resumeGuid"), p.get("AccountGuid"));
			return r == null || !r.has("AdditionInfo") ? "0" : r.get("AdditionInfo").getAsString();
		});
		m.put("8", p -> object(p, "ConfidentialInfo", "ResumeGuid"));
		server.on("Resume.asmx", "UpMyInfo", this::upMyInfo);
		server.on("Resume.asmx", "UpEdu", p -> upEntry(p.get("educationInfoData"), "Education"));
		server.on("Resume.asmx", "UpExp", p -> upEntry(p.get("workExperienceData"), "WorkExperience"));
		server.on("Resume.asmx", "UpTrain", p -> upEntry(p.get("trainingInfoData"), "Training"));
		server.on("Resume.asmx", "UpJobTarget", p -> upObject(p, "careerObjectiveData", "CareerObjective"));
		server.on("Resume.asmx", "SetConfidentialInfo", p -> upObject(p, "confidentialData", "ConfidentialInfo"));
		server.on("Resume.asmx", "UpAdditionInfo", p -> {
			JsonObject r = server.resumes.own(p.get("resumeGuidData"), p.get("AccountGuid"));
			if (r == null) {
				return "0";
			}
			if (p.get("textResumeData").isEmpty()) {
				r.remove("AdditionInfo");
			} else {
				r.addProperty("AdditionInfo", p.get("textResumeData"));
			}
			return touch(r);
		});
		server.on("Resume.asmx", "DeleteProcess", this::delete);
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** Marks the résumé updated today; answers "1". */
	static String touch(JsonObject r) {
		r.addProperty("UpdateTime", Resumes.today());
		return "1";
	}

	String object(SoapServer.Params p, String section, String guidKey) {
		JsonObject r = server.resumes.own(p.get("resumeGuid"), p.get("AccountGuid"));
		if (r == null) {
			return "0";
		}
		if (r.has(section)) {
			return r.get(section).toString();
		}
		JsonObject o = server.data.getAsJsonObject("blankSections").getAsJsonObject(section).deepCopy();
		o.addProperty(guidKey, r.get("ResumeGuid").getAsString());
		return o.toString();
	}

	String list(SoapServer.Params p, String section) {
		JsonObject r = server.resumes.own(p.get("resumeGuid"), p.get("AccountGuid"));
		return r == null || !r.has(section) ? "0" : r.get(section).toString();
	}

	String description(SoapServer.Params p) {
		JsonObject r = server.resumes.own(p.get("resumeGuid"), p.get("AccountGuid"));
		int i = r == null || !r.has("WorkExperience") ? -1 : index(r.getAsJsonArray("WorkExperience"), p.get("GuidStr"));
		String d = i < 0 ? "" : str(r.getAsJsonArray("WorkExperience").get(i).getAsJsonObject(), "Description");
		return d.isEmpty() ? "0" : d;
	}

	static int index(JsonArray list, String guid) {
		for (int i = 0; i < list.size(); i++) {
			if (str(list.get(i).getAsJsonObject(), "Guid").equals(guid)) {
				return i;
			}
		}
		return -1;
	}

	/** "-2" when the contact Email is another account's. */
	String upMyInfo(SoapServer.Params p) {
		JsonObject basic = JsonParser.parseString(p.get("basicInfoData")).getAsJsonObject();
		JsonObject contact = JsonParser.parseString(p.get("contractInfoData")).getAsJsonObject();
		String guid = str(basic, "ResumeGuid").isEmpty() ? str(contact, "resumeGuid") : str(basic, "ResumeGuid");
		JsonObject r = server.resumes.own(guid, p.get("AccountGuid"));
		if (r == null) {
			return "0";
		}
		JsonObject other = server.accounts.find(str(contact, "Email").trim());
		if (other != null && !other.get("Guid").getAsString().equals(p.get("AccountGuid"))) {
			return "-2";
		}
		basic.addProperty("ResumeGuid", guid);
		contact.addProperty("resumeGuid", guid);
		r.add("BasicInfo", basic);
		r.add("ContactInfo", contact);
		return touch(r);
	}

	/** An entry of Education, WorkExperience or Training: a new Guid when it has none (or zeros), else replaces that entry. */
	String upEntry(String json, String section) {
		JsonObject e = JsonParser.parseString(json).getAsJsonObject();
		JsonObject r = server.resumes.get(str(e, "ResumeGuid"));
		if (r == null) {
			return "0";
		}
		JsonArray list = r.has(section) ? r.getAsJsonArray(section) : new JsonArray();
		if (!e.has("EndDate")) {
			// the app leaves out a null EndDate (ongoing); it reads an absent one as ""
			e.add("EndDate", JsonNull.INSTANCE);
		}
		String guid = str(e, "Guid");
		if (guid.isEmpty() || NEW_GUID.equals(guid)) {
			e.addProperty("Guid", UUID.randomUUID().toString());
			list.add(e);
		} else if (index(list, guid) < 0) {
			return "0";
		} else {
			list.set(index(list, guid), e);
		}
		r.add(section, list);
		return touch(r);
	}

	/** A section object that carries its ResumeGuid, from the account's app. */
	String upObject(SoapServer.Params p, String param, String section) {
		JsonObject o = JsonParser.parseString(p.get(param)).getAsJsonObject();
		JsonObject r = server.resumes.own(str(o, "ResumeGuid"), p.get("AccountGuid"));
		if (r == null) {
			return "0";
		}
		r.add(section, o);
		return touch(r);
	}

	/** Type 1 education, 2 work, 3 training; a list left empty is removed (the section is unfilled again). */
	String delete(SoapServer.Params p) {
		int type = p.getInt("Type", 0);
		JsonObject r = server.resumes.get(p.get("ResumeGuid"));
		if (r == null || type < 1 || type > LISTS.length || !r.has(LISTS[type - 1])) {
			return "0";
		}
		JsonArray list = r.getAsJsonArray(LISTS[type - 1]);
		int i = index(list, p.get("Guid"));
		if (i < 0) {
			return "0";
		}
		list.remove(i);
		if (list.size() == 0) {
			r.remove(LISTS[type - 1]);
		}
		return touch(r);
	}
}
