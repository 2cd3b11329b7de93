package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * is saved. Resume.asmx GetMyInfo answers by "type" from the handlers of myInfo. GetComplete and
 * ResumeArgs judge the sections from what is stored (complete); the audit passes ("101") once the
 * basic info with contact, an education and the career objective are there. The photo is kept per
 * account (its Photo, Base64). PreviewResume names the page Resume/Preview.aspx?id= of this server.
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
		server.on("JobSeeker.asmx", "ResumeArgs", this::args);
		server.on("Resume.asmx", "RefreshRm", p -> {
			JsonObject r = own(p.get("resumeguid"), p.get("AccountGuid"));
			if (r == null) {
				return "0";
			}
			return Sections.touch(r);
		});
		server.on("Resume.asmx", "DeleteRm", p -> own(p.get("resumeguid"), p.get("AccountGuid")) == null ? "0"
				: byGuid.remove(p.get("resumeguid")) == null ? "0" : "1");
		server.on("Resume.asmx", "GetComplete", p -> {
			JsonObject r = own(p.get("resumeGuid"), p.get("accountGuid"));
			return r == null ? "0" : complete(r).toString();
		});
		server.on("Resume.asmx", "PreviewResume", p -> get(p.get("str")) == null ? "0"
				: server.url() + "Resume/Preview.aspx?id=" + p.get("str"));
		server.page("Resume/Preview.aspx", this::preview);
		// the photo: "0" when there is none
		server.on("Resume.asmx", "GetPhotoBase64Str", p -> {
			JsonObject a = server.accounts.get(p.get("AccountGuid"));
			return a == null || !a.has("Photo") ? "0" : a.get("Photo").getAsString();
		});
		server.on("Resume.asmx", "UpHeadIcon", this::upHeadIcon);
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
		return day(0);
	}

	/** The date this many days from today (before it when negative), yyyy-MM-dd. */
	public static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The résumé of this guid, or null. */
	public JsonObject get(String guid) {
		return byGuid.get(guid);
	}

	/** The résumé of this guid if it is the account's, or null. */
	JsonObject own(String guid, String accountGuid) {
		JsonObject r = get(guid);
		return r == null || !r.get("AccountGuid").getAsString().equals(accountGuid) ? null : r;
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
			r = own(p.get("resumeGuid"), p.get("AccountGuid"));
			if (r == null) {
				return "0";
			}
		}
		r.addProperty("ResumeName", p.get("resumeName"));
		r.addProperty("ResumeKey", p.get("resumekey"));
		r.addProperty("UpdateTime", today());
		return r.get("ResumeGuid").getAsString();
	}

	/** GetComplete's seven flags: which sections are stored and not empty. */
	static JsonObject complete(JsonObject r) {
		JsonObject c = new JsonObject();
		c.addProperty("BasicInfoCompleted", r.has("BasicInfo") && r.has("ContactInfo"));
		c.addProperty("EducationCompleted", filled(r.get("Education")));
		c.addProperty("WorKExperCompleted", filled(r.get("WorkExperience")));
		c.addProperty("CareerObjectiveCompleted", r.has("CareerObjective"));
		c.addProperty("TrainCompleted", filled(r.get("Training")));
		c.addProperty("ExtendCompleted", filled(r.get("AdditionInfo")));
		c.addProperty("AbstractCompleted", filled(r.get("ResumeName")) && filled(r.get("ResumeKey")));
		return c;
	}

	static boolean filled(JsonElement e) {
		return e != null && (e.isJsonArray() ? e.getAsJsonArray().size() > 0 : !e.getAsString().trim().isEmpty());
	}

	static JsonObject code(String code, String cn) {
		JsonObject c = new JsonObject();
		c.addProperty("Code", code);
		c.addProperty("CN", cn);
		c.addProperty("EN", "");
		return c;
	}

	/** JobSeeker.asmx ResumeArgs: the account's résumés with their score, audit and counts; "0" for none. */
	String args(SoapServer.Params p) {
		JsonArray out = new JsonArray();
		for (JsonObject r : of(p.get("accountGuid"))) {
			String guid = r.get("ResumeGuid").getAsString(), account = r.get("AccountGuid").getAsString();
			String type = r.get("ResuemType").getAsString();
			JsonObject c = complete(r), a = new JsonObject();
			int done = 0;
			for (Map.Entry<String, JsonElement> e : c.entrySet()) {
				done += e.getValue().getAsBoolean() ? 1 : 0;
			}
			boolean audited = c.get("BasicInfoCompleted").getAsBoolean() && c.get("EducationCompleted").getAsBoolean()
					&& c.get("CareerObjectiveCompleted").getAsBoolean();
			JsonObject secrecy = new JsonObject();
			secrecy.addProperty("ResumeGuid", guid);
			secrecy.add("ConfidentialSetting", code("0", "公开"));
			secrecy.addProperty("BlockCompanyKeywordList", "");
			secrecy.add("ResumeType", code(type, ""));
			a.addProperty("AccountGuid", account);
			a.addProperty("ResumeName", r.get("ResumeName").getAsString());
			a.addProperty("ResumeGuid", guid);
			a.addProperty("ResumeGuidVerification", "");
			a.add("AuditStatus", audited ? code("101", "已完善") : code("100", "未完善"));
			a.addProperty("UpdateTime", r.get("UpdateTime").getAsString());
			a.addProperty("UpdateTimeString", r.get("UpdateTime").getAsString());
			a.add("ConfidentialInfo", r.has("ConfidentialInfo") ? r.get("ConfidentialInfo") : secrecy);
			a.add("ResuemType", code(type, "1".equals(type) ? "附件简历" : "普通简历"));
			a.addProperty("ResumeScore", Math.round(100f * done / c.size()));
			a.addProperty("ResumeLanguage", "zh-CN");
			a.addProperty("ResumeID", r.get("ResumeID").getAsInt());
			a.addProperty("ViewNum", server.records.count(account, "views", guid));
			a.addProperty("SearchNum", server.records.count(account, "searches", guid));
			a.addProperty("InterViewNum", server.records.count(account, "notices", guid));
			a.add("completeInfo", c);
			out.add(a);
		}
		return out.size() == 0 ? "0" : out.toString();
	}

	/** Resume.asmx UpHeadIcon: keeps the account's photo (base64Str, which must decode); "1", or "0". */
	String upHeadIcon(SoapServer.Params p) {
		JsonObject a = server.accounts.get(p.get("AccountGuid"));
		try {
			if (a == null || java.util.Base64.getDecoder().decode(p.get("base64Str")).length == 0) {
				return "0";
			}
		} catch (IllegalArgumentException e) {
			return "0";
		}
		a.addProperty("Photo", p.get("base64Str"));
		return "1";
	}

	/** The page of Resume/Preview.aspx?id=: the stored résumé, its name first, then each section stored. */
	String preview(SoapServer.Params p) {
		JsonObject r = get(p.get("id"));
		if (r == null) {
			return "<html><body>简历不存在</body></html>";
		}
		String name = SoapServer.escape(r.get("ResumeName").getAsString());
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
				+ name + "</h1><p>关键字：" + SoapServer.escape(r.get("ResumeKey").getAsString()) + "</p>");
		String[] sections = { "BasicInfo", "基本信息", "ContactInfo", "联系方式", "Education", "教育经历",
				"WorkExperience", "工作经验", "CareerObjective", "求职意向", "Training", "培训经历", "AdditionInfo", "附加信息" };
		for (int i = 0; i < sections.length; i += 2) {
			if (r.has(sections[i])) {
				sb.append("<h2>").append(sections[i + 1]).append("</h2>").append(html(r.get(sections[i])));
			}
		}
		return sb.append("</body></html>").toString();
	}

	/** A stored value as HTML: a code as its CN, an object as a list of its fields but the guids. */
	static String html(JsonElement e) {
		if (e.isJsonNull()) {
			return "";
		}
		if (e.isJsonPrimitive()) {
			return SoapServer.escape(e.getAsString());
		}
		StringBuilder sb = new StringBuilder("<ul>");
		if (e.isJsonArray()) {
			for (JsonElement i : e.getAsJsonArray()) {
				sb.append("<li>").append(html(i)).append("</li>");
			}
		} else if (e.getAsJsonObject().has("CN")) {
			return html(e.getAsJsonObject().get("CN"));
		} else {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (!f.getKey().toLowerCase().endsWith("guid")) {
					sb.append("<li>").append(f.getKey()).append("：").append(html(f.getValue())).append("</li>");
				}
			}
		}
		return sb.append("</ul>").toString();
	}
}
