package stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Résumés, kept per account. Each is one object: ResumeGuid, AccountGuid, ResumeID (int),
 * ResumeName, ResumeKey, ResuemType ("0"), UpdateTime (yyyy-MM-dd), and the sections as they are
 * saved: BasicInfo, ContactInfo, CareerObjective, ConfidentialInfo (objects), Education,
 * WorkExperience, Training (arrays of entries), AdditionInfo (text). A section is absent until it
 * is saved. Resume.asmx GetMyInfo answers by "type" from the handlers of myInfo.
 */
public class Resumes {

	final Map<String, JsonObject> byGuid = new LinkedHashMap<String, JsonObject>();
	/** GetMyInfo handlers by type. */
	final Map<String, SoapServer.Handler> myInfo = new HashMap<String, SoapServer.Handler>();
	private final SoapServer server;
	private int nextId = 1001;

	Resumes(SoapServer server) {
		this.server = server;
		server.on("Resume.asmx", "UpRmAbstract", this::upAbstract);
		server.on("Resume.asmx", "GetMyInfo", p -> {
			SoapServer.Handler h = myInfo.get(p.get("type"));
			return h == null ? "0" : h.handle(p);
		});
		// 10: the keywords, "0" when there are none
		myInfo.put("10", p -> {
			JsonObject r = get(p.get("resumeGuid"));
			return r == null || r.get("ResumeKey").getAsString().isEmpty() ? "0" : r.get("ResumeKey").getAsString();
		});
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The résumé of this guid, or null. */
	public JsonObject get(String guid) {
		return byGuid.get(guid);
	}

	/** The account's résumés, oldest first. */
	public List<JsonObject> of(String accountGuid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : byGuid.values()) {
			if (r.get("AccountGuid").getAsString().equals(accountGuid)) {
				out.add(r);
			}
		}
		return out;
	}

	/** An empty resumeGuid creates a résumé for AccountGuid; otherwise renames it and sets its keywords. Answers its guid. */
	String upAbstract(SoapServer.Params p) {
		JsonObject r;
		if (p.get("resumeGuid").isEmpty()) {
			if (server.accounts.get(p.get("AccountGuid")) == null) {
				return "-1";
			}
			r = new JsonObject();
			r.addProperty("ResumeGuid", UUID.randomUUID().toString());
			r.addProperty("AccountGuid", p.get("AccountGuid"));
			r.addProperty("ResumeID", nextId++);
			r.addProperty("ResuemType", "0");
			byGuid.put(r.get("ResumeGuid").getAsString(), r);
		} else {
			r = get(p.get("resumeGuid"));
			if (r == null || !r.get("AccountGuid").getAsString().equals(p.get("AccountGuid"))) {
				return "0";
			}
		}
		r.addProperty("ResumeName", p.get("resumeName"));
		r.addProperty("ResumeKey", p.get("resumekey"));
		r.addProperty("UpdateTime", today());
		return r.get("ResumeGuid").getAsString();
	}
}
