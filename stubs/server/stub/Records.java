package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Each account's rows, by kind: "favorites" (CollectJob), "applications" (ApplyJob), and the
 * company-side rows that no app call makes, seeded from the data file's "records"
 * ({accountGuid: {kind: [rows]}}): "views", "notices", "admissions".
 */
public class Records {

	private final Map<String, JsonObject> byAccount = new HashMap<String, JsonObject>();

	Records(SoapServer server) {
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
