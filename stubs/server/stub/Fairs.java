package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * On-site job fairs (JobSeeker.asmx LocalSearch, GetSceneJobPostInfo) and an account's fair
 * admissions (JoinLocal). A fair of the data file is held Day days after the server started; a
 * day without fairs answers the recess notice.
 */
public class Fairs {

	private final SoapServer server;
	private final JsonArray fairs;

	Fairs(SoapServer server) {
		this.server = server;
		fairs = server.data.getAsJsonArray("fairs");
		for (JsonElement e : fairs) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("PositionDate", Resumes.day(f.get("Day").getAsInt()));
		}
		server.on("JobSeeker.asmx", "LocalSearch", this::search);
		server.on("JobSeeker.asmx", "GetSceneJobPostInfo", this::jobInfo);
		server.on("JobSeeker.asmx", "JoinLocal", this::admissions);
	}

	/** The fairs of SearDt whose company or a job holds KeyWord, paged: "0" when none match. */
	String search(SoapServer.Params p) {
		String keyword = p.get("KeyWord").trim();
		JsonArray day = new JsonArray(), found = new JsonArray();
		for (JsonElement e : fairs) {
			if (e.getAsJsonObject().get("PositionDate").getAsString().equals(p.get("SearDt"))) {
				day.add(e);
			}
		}
		if (day.size() == 0) {
			JsonObject recess = new JsonObject();
			recess.addProperty("RecessContent", server.data.get("recess").getAsString());
			return recess.toString();
		}
		for (JsonElement e : day) {
			JsonObject fair = row(e.getAsJsonObject());
			if (fair.toString().contains(keyword)) {
				found.add(fair);
			}
		}
		return Records.reply("RecordCount", found.size(), "JobPostlist",
				Records.page(found, p.getInt("PageNo", 1), p.getInt("PageSize", 30)));
	}

	/** A fair as the app lists it: its company's name, address and industry, and its jobs. */
	private JsonObject row(JsonObject f) {
		JsonObject company = server.jobs.company(f.get("CompanyID").getAsString());
		JsonObject row = Jobs.pick(f, "SceneID", "PositionDate", "AmOrPm", "SceneNo", "EmailAddr", "CompanyID");
		row.addProperty("OrderStatus", 1);
		row.add("CompanyName", company.get("CompanyName"));
		row.add("Address", company.get("Address"));
		row.add("Industry", company.get("Trade"));
		row.add("JobList", f.get("JobList"));
		return row;
	}

	/** {ComInfo, JobInfo} of job JobNum at fair sceneid; "0" when there is none. */
	String jobInfo(SoapServer.Params p) {
		for (JsonElement e : fairs) {
			JsonObject f = e.getAsJsonObject();
			if (!f.get("SceneID").getAsString().equals(p.get("sceneid"))) {
				continue;
			}
			for (JsonElement j : f.getAsJsonArray("JobList")) {
				if (j.getAsJsonObject().get("JobNum").getAsString().equals(p.get("jobNum"))) {
					JsonObject reply = new JsonObject();
					reply.addProperty("ComInfo", "<p>" + server.jobs.company(f.get("CompanyID").getAsString())
							.get("Intro").getAsString() + "</p>");
					reply.add("JobInfo", j.getAsJsonObject().get("JobInfo"));
					return reply.toString();
				}
			}
		}
		return "0";
	}

	/** The account's fair admissions, paged: "0" when it has none. */
	String admissions(SoapServer.Params p) {
		JsonArray rows = server.records.of(p.get("accountGuid"), "admissions");
		return Records.reply("FsrCount", rows.size(), "FreeSceneRtList",
				Records.page(rows, p.getInt("PageNo", 1), p.getInt("PageSize", 20)));
	}
}
