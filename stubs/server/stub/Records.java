package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Each account's rows, by kind: "favorites" (CollectJob), "applications" (ApplyJob), and the
 * company-side rows that no app call makes, seeded from the data file's "records"
 * ({accountGuid: {kind: [rows]}}): "views", "notices", "admissions", and "searches" (the times a
 * company's search found one of the account's résumés: ResumeGuid, SearchDateString). JobSeeker.asmx
 * MyXingDa counts the account's rows of each kind.
 */
public class Records {

	private final Map<String, JsonObject> byAccount = new HashMap<String, JsonObject>();

	Records(SoapServer server) {
		server.on("JobSeeker.asmx", "MyXingDa", p -> {
			String a = p.get("accountGuid");
			if (server.accounts.get(a) == null) {
				return "0";
			}
			JsonObject o = new JsonObject();
			o.addProperty("viewNum", of(a, "views").size());
			o.addProperty("interViewNum", of(a, "notices").size());
			o.addProperty("applyJobNum", of(a, "applications").size());
			o.addProperty("favJobNum", of(a, "favorites").size());
			o.addProperty("FreeSceneRecruitment", of(a, "admissions").size());
			o.addProperty("searchNum", of(a, "searches").size());
			return o.toString();
		});
		if (server.data.has("records")) {
			for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("records").entrySet()) {
				byAccount.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
			}
		}
	}

	/** The account's rows of a kind, newest last; an empty list is created on first use. */
	public JsonArray of(String accountGuid, String kind) {
		JsonObject rows = byAccount.get(accountGuid);
		if (rows == null) {
			rows = new JsonObject();
			byAccount.put(accountGuid, rows);
		}
		if (!rows.has(kind)) {
			rows.add(kind, new JsonArray());
		}
		return rows.getAsJsonArray(kind);
	}

	/** How many of the account's rows of a kind name this résumé (their ResumeGuid). */
	public int count(String accountGuid, String kind, String resumeGuid) {
		int n = 0;
		for (JsonElement e : of(accountGuid, kind)) {
			JsonElement g = e.getAsJsonObject().get("ResumeGuid");
			n += g != null && g.getAsString().equals(resumeGuid) ? 1 : 0;
		}
		return n;
	}

	/** Page pageNo (from 1) of pageSize rows. */
	public static JsonArray page(JsonArray rows, int pageNo, int pageSize) {
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i >= 0 && i < rows.size() && i < pageNo * pageSize; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** The first row whose key has this value, or null. */
	public static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A list page as the app reads it, {countKey: total, listKey: rows}; "0" when the page is empty. */
	public static String reply(String countKey, int total, String listKey, JsonArray rows) {
		if (rows.size() == 0) {
			return "0";
		}
		JsonObject out = new JsonObject();
		out.addProperty(countKey, total);
		out.add(listKey, rows);
		return out.toString();
	}
}
