package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The data file's companies and jobs, the accounts' collected jobs and the interview hall. A job's
 * publishing date is DaysAgo days before the server started (UpdateTime, yyyy-MM-dd), so date
 * filters always have something to find. A job's industry is its company's Industry; its Location
 * and Function are area and function codes.
 */
public class Jobs {

	final JsonArray companies, jobs;
	/** The jobs, newest first. */
	final List<JsonObject> newest = new ArrayList<JsonObject>();
	private final SoapServer server;

	Jobs(SoapServer server) {
		this.server = server;
		companies = server.data.getAsJsonArray("companies");
		jobs = server.data.getAsJsonArray("jobs");
		for (JsonElement e : jobs) {
			e.getAsJsonObject().addProperty("UpdateTime", Resumes.day(-e.getAsJsonObject().get("DaysAgo").getAsInt()));
			newest.add(e.getAsJsonObject());
		}
		newest.sort(Comparator.comparingInt(j -> j.get("DaysAgo").getAsInt()));
		server.on("JobSeeker.asmx", "CollectJob", this::collect);
		server.on("JobSeeker.asmx", "QueryCollect", this::queryCollect);
		server.on("JobSeeker.asmx", "DelCollect", this::delCollect);
		server.on("JobSeeker.asmx", "InterviewcomList", this::hall);
		server.on("JobSeeker.asmx", "SearchJob", this::search);
		server.on("JobSeeker.asmx", "JobDetail", this::detail);
		server.on("JobSeeker.asmx", "ComDetail", this::companyDetail);
		server.on("JobSeeker.asmx", "ComAllJob", this::companyJobs);
	}

	/**
	 * The jobs matching every criterion, newest first, one page of them: {Jobcount, JobpostInfo};
	 * "0" when the page has none. keytype 0 looks for the keyword in the job's or the company's
	 * name, 1 in the job's, 2 in the company's; locationcode is area codes joined by "|", each
	 * taking its sub-areas; industrycode "0" and jobfunctioncode "" or "0" take any, a function
	 * group takes its functions; pubdate is the most days since publishing, "0" for any.
	 */
	String search(SoapServer.Params p) {
		String keyword = p.get("keyword").trim(), type = p.get("keytype");
		String industry = p.get("industrycode"), function = p.get("jobfunctioncode");
		int days = p.getInt("pubdate", 0);
		JsonArray found = new JsonArray();
		for (JsonObject job : newest) {
			JsonObject company = company(job.get("CompanyID").getAsString());
			String name = job.get("JobName").getAsString(), comName = company.get("CompanyName").getAsString();
			if ((days == 0 || job.get("DaysAgo").getAsInt() <= days)
					&& ("1".equals(type) ? name.contains(keyword) : "2".equals(type) ? comName.contains(keyword)
							: name.contains(keyword) || comName.contains(keyword))
					&& inArea(job.get("Location").getAsString(), p.get("locationcode"))
					&& ("0".equals(industry) || industry.equals(company.get("Industry").getAsString()))
					&& ("".equals(function) || "0".equals(function) || job.get("Function").getAsString().startsWith(function))) {
				found.add(row(job));
			}
		}
		return Records.reply("Jobcount", found.size(), "JobpostInfo", Records.page(found, p.getInt("PageNo", 1), p.getInt("PageSize", 40)));
	}

	private static boolean inArea(String area, String codes) {
		for (String code : codes.split("\\|")) {
			if (area.startsWith(code.trim())) {
				return true;
			}
		}
		return false;
	}

	/** A job as the lists show it: its fields, its company's id and name, Location as a code object. */
	public JsonObject row(JsonObject job) {
		JsonObject r = job.deepCopy();
		r.remove("DaysAgo");
		r.remove("Jobduty");
		r.addProperty("CompanyName", company(job.get("CompanyID").getAsString()).get("CompanyName").getAsString());
		r.add("Location", server.codes.find("areas", job.get("Location").getAsString()));
		return r;
	}

	/** One job's page: names, area name, head count, date, duties, experience, degree; "0" for an unknown job. */
	String detail(SoapServer.Params p) {
		JsonObject job = job(p.get("jobguid").trim());
		if (job == null) {
			return "0";
		}
		JsonObject out = pick(job, "JobName", "Qeople", "UpdateTime", "Jobduty", "Suffer", "Degree");
		out.addProperty("CompanyName", company(job.get("CompanyID").getAsString()).get("CompanyName").getAsString());
		out.add("Location", server.codes.find("areas", job.get("Location").getAsString()).get("CN"));
		return out.toString();
	}

	/** A company's type, size, industry, address and introduction; "0" for an unknown company. */
	String companyDetail(SoapServer.Params p) {
		JsonObject company = company(p.get("comid"));
		if (company == null) {
			return "0";
		}
		return pick(company, "Quale", "Scale", "Trade", "Address", "Intro").toString();
	}

	/** A company's jobs, newest first: [{JobName, Guid}]; "0" when it has none. */
	String companyJobs(SoapServer.Params p) {
		JsonArray out = new JsonArray();
		for (JsonObject job : newest) {
			if (job.get("CompanyID").getAsString().equals(p.get("comid").trim())) {
				out.add(pick(job, "JobName", "Guid"));
			}
		}
		return out.size() == 0 ? "0" : out.toString();
	}

	/** A new object with these keys of another. */
	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject out = new JsonObject();
		for (String key : keys) {
			out.add(key, from.get(key));
		}
		return out;
	}

	/** The job of this guid, or null. */
	public JsonObject job(String guid) {
		for (JsonElement e : jobs) {
			if (e.getAsJsonObject().get("Guid").getAsString().equals(guid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The company of this id (as text), or null. */
	public JsonObject company(String id) {
		for (JsonElement e : companies) {
			if (e.getAsJsonObject().get("CompanyID").getAsString().equals(id.trim())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Adds the comma-joined jobs to the account's favorites: "1", or "2" when every one was
	 * collected already; "0" for an unknown account or job.
	 */
	String collect(SoapServer.Params p) {
		String account = p.get("AccountGuid");
		if (server.accounts.get(account) == null) {
			return "0";
		}
		JsonArray favorites = server.records.of(account, "favorites");
		boolean added = false;
		for (String guid : p.get("jobguidlist").split(",")) {
			JsonObject job = job(guid.trim());
			if (job == null) {
				return "0";
			}
			if (Records.find(favorites, "JobGuid", guid.trim()) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("Guid", UUID.randomUUID().toString());
				f.addProperty("JobGuid", job.get("Guid").getAsString());
				f.addProperty("CreateTimeString", Resumes.today());
				favorites.add(f);
				added = true;
			}
		}
		return added ? "1" : "2";
	}

	/** Page PageNo of the account's favorites, each with its job and the job's company. */
	String queryCollect(SoapServer.Params p) {
		JsonArray favorites = server.records.of(p.get("accountGuid"), "favorites"), rows = new JsonArray();
		for (JsonElement e : Records.page(favorites, p.getInt("PageNo", 1), p.getInt("PageSize", 40))) {
			JsonObject job = job(e.getAsJsonObject().get("JobGuid").getAsString());
			JsonObject info = new JsonObject(), row = new JsonObject();
			info.add("Guid", job.get("Guid"));
			info.add("JobName", job.get("JobName"));
			info.add("CompanyID", job.get("CompanyID"));
			info.add("CompanyName", company(job.get("CompanyID").getAsString()).get("CompanyName"));
			row.add("Guid", e.getAsJsonObject().get("Guid"));
			row.add("CreateTimeString", e.getAsJsonObject().get("CreateTimeString"));
			row.add("JobPostInfo", info);
			rows.add(row);
		}
		return Records.reply("jobcount", favorites.size(), "FavoriteInfoList", rows);
	}

	/** Removes the account's favorites of the comma-joined Guids: "1", or "0" when none of them is there. */
	String delCollect(SoapServer.Params p) {
		JsonArray favorites = server.records.of(p.get("accountGuid"), "favorites");
		boolean removed = false;
		for (String guid : p.get("favoriteGuid").split(",")) {
			removed |= favorites.remove(Records.find(favorites, "Guid", guid.trim()));
		}
		return removed ? "1" : "0";
	}

	/**
	 * The interview hall: page PageNo of the companies, each with up to six of its jobs in jobinfo,
	 * "CompanyID|jobGuid,UpdateTime,JobName|..." (the app skips the first piece). Jobcount counts the companies.
	 */
	String hall(SoapServer.Params p) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : Records.page(companies, p.getInt("PageNo", 1), p.getInt("PageSize", 30))) {
			JsonObject c = e.getAsJsonObject(), row = pick(c, "CompanyID", "CompanyName", "IsOnline", "QQ");
			StringBuilder jobinfo = new StringBuilder(c.get("CompanyID").getAsString());
			int n = 0;
			for (JsonElement j : jobs) {
				JsonObject job = j.getAsJsonObject();
				if (n < 6 && job.get("CompanyID").equals(c.get("CompanyID"))) {
					jobinfo.append('|').append(job.get("Guid").getAsString()).append(',')
							.append(job.get("UpdateTime").getAsString()).append(',').append(job.get("JobName").getAsString());
					n++;
				}
			}
			row.addProperty("jobinfo", jobinfo.toString());
			rows.add(row);
		}
		return Records.reply("Jobcount", companies.size(), "joblist", rows);
	}
}
