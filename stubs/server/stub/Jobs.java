package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * The data file's companies and jobs. A job's publishing date is DaysAgo days before the server
 * started (UpdateTime, yyyy-MM-dd), so date filters always have something to find.
 */
public class Jobs {

	final JsonArray companies, jobs;
	private final SoapServer server;

	Jobs(SoapServer server) {
		this.server = server;
		companies = server.data.getAsJsonArray("companies");
		jobs = server.data.getAsJsonArray("jobs");
		for (JsonElement e : jobs) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -e.getAsJsonObject().get("DaysAgo").getAsInt());
			e.getAsJsonObject().addProperty("UpdateTime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
		server.on("JobSeeker.asmx", "CollectJob", this::collect);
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
			if (favorite(favorites, guid.trim()) == null) {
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

	private static JsonObject favorite(JsonArray favorites, String jobGuid) {
		for (JsonElement e : favorites) {
			if (e.getAsJsonObject().get("JobGuid").getAsString().equals(jobGuid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
