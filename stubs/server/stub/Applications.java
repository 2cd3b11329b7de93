package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Job applications (JobSeeker.asmx ApplyJob, ApplyJobNO, QueryApply), kept as the account's
 * "applications" rows and listed newest first.
 */
public class Applications {

	public static final String NO_JOB = "00000000-0000-0000-0000-000000000000";

	private final SoapServer server;

	Applications(SoapServer server) {
		this.server = server;
		server.on("JobSeeker.asmx", "ApplyJob", this::apply);
		server.on("JobSeeker.asmx", "ApplyJobNO", this::applyByMail);
		server.on("JobSeeker.asmx", "QueryApply", this::query);
	}

	/** The account's own résumé of resumeGuid, or null. */
	private JsonObject resume(SoapServer.Params p) {
		JsonObject r = server.resumes.get(p.get("resumeGuid"));
		return r != null && r.get("AccountGuid").getAsString().equals(p.get("accountGuid")) ? r : null;
	}

	/** One application a job of jobPostGuidStrings (comma-joined), once per job: "1", or "0". */
	String apply(SoapServer.Params p) {
		JsonObject resume = resume(p);
		if (resume == null) {
			return "0";
		}
		JsonArray rows = server.records.of(p.get("accountGuid"), "applications");
		for (String guid : p.get("jobPostGuidStrings").split(",")) {
			JsonObject job = server.jobs.job(guid.trim());
			if (job == null) {
				return "0";
			}
			if (Records.find(rows, "JobPostGuid", guid.trim()) != null) {
				continue;
			}
			JsonObject company = server.jobs.company(job.get("CompanyID").getAsString());
			add(rows, resume, guid.trim(), job.get("JobName").getAsString(), company.get("CompanyID").getAsInt(),
					company.get("CompanyName").getAsString());
		}
		return "1";
	}

	/** A fair job without a job id, applied for by mail to comemail: "1", or "0". */
	String applyByMail(SoapServer.Params p) {
		JsonObject resume = resume(p);
		if (resume == null || p.get("comemail").isEmpty()) {
			return "0";
		}
		JsonObject row = add(server.records.of(p.get("accountGuid"), "applications"), resume, NO_JOB,
				p.get("jobname"), 0, p.get("comname"));
		row.addProperty("EmailAddr", p.get("comemail"));
		return "1";
	}

	private static JsonObject add(JsonArray rows, JsonObject resume, String jobGuid, String jobName,
			int companyId, String companyName) {
		JsonObject row = new JsonObject();
		row.addProperty("Guid", UUID.randomUUID().toString());
		row.addProperty("JobPostGuid", jobGuid);
		row.addProperty("JobName", jobName);
		row.addProperty("CommpanyID", companyId);
		row.addProperty("CommpanyName", companyName);
		row.add("ResumeGuid", resume.get("ResumeGuid"));
		row.addProperty("StatusID", 0);
		row.add("ResumeName", resume.get("ResumeName"));
		row.addProperty("CreateTimeString", Resumes.today());
		row.addProperty("UpdateTimeString", Resumes.today());
		rows.add(row);
		return row;
	}

	/** The account's applications, paged: "0" when it has none. */
	String query(SoapServer.Params p) {
		JsonArray stored = server.records.of(p.get("accountGuid"), "applications"), rows = new JsonArray();
		for (int i = stored.size() - 1; i >= 0; i--) {
			rows.add(stored.get(i));
		}
		return Records.reply("jobcount", rows.size(), "ApplicationInfoList",
				Records.page(rows, p.getInt("PageNo", 1), p.getInt("PageSize", 40)));
	}
}
