package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Common.asmx: the code lists of the data file's "codes". Areas and functions are flat lists whose
 * tree follows the codes: a child's code is its parent's code and two more digits.
 */
public class Codes {

	private final JsonObject codes;

	Codes(SoapServer server) {
		codes = server.data.getAsJsonObject("codes");
		server.on("Common.asmx", "GetIndustry", p -> list("industries").toString());
		server.on("Common.asmx", "GetComputerLevel", p -> list("computerLevels").toString());
		server.on("Common.asmx", "GetEducationLevel", p -> list("educationLevels").toString());
		server.on("Common.asmx", "GetSpecialty", p -> list("specialties").toString());
		server.on("Common.asmx", "GetAvailabilityDay", p -> list("availabilityDays").toString());
		server.on("Common.asmx", "GetParentFuntion", p -> children("functions", "", false).toString());
		// A group's list starts with the group itself, standing for the whole group.
		server.on("Common.asmx", "GetSubFuntion", p -> withParent("functions", p.get("strCode"), "(全部)", false));
		server.on("Common.asmx", "GetLocation", p -> p.get("strCode").isEmpty()
				? children("areas", "", false).toString() : withParent("areas", p.get("strCode"), "", false));
		server.on("Common.asmx", "GetLocationNew", p -> withParent("areas", p.get("strCode"), "", true));
	}

	JsonArray list(String name) {
		return codes.getAsJsonArray(name);
	}

	/** The entry of this code in a list, or null. */
	public JsonObject find(String name, String code) {
		for (JsonElement e : list(name)) {
			if (e.getAsJsonObject().get("Code").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The entries one level below a code ("" for the top level: the shortest codes). */
	JsonArray children(String name, String parent, boolean sequence) {
		int top = Integer.MAX_VALUE;
		for (JsonElement e : list(name)) {
			top = Math.min(top, e.getAsJsonObject().get("Code").getAsString().length());
		}
		int len = parent.isEmpty() ? top : parent.length() + 2;
		JsonArray out = new JsonArray();
		for (JsonElement e : list(name)) {
			String code = e.getAsJsonObject().get("Code").getAsString();
			if (code.length() == len && code.startsWith(parent)) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				if (sequence) {
					// Sequence 1: the entry has entries below it.
					c.addProperty("Sequence", children(name, code, false).size() > 0 ? 1 : 0);
				}
				out.add(c);
			}
		}
		return out;
	}

	/** The parent itself (CN + suffix), then its children; "0" for an unknown code. */
	String withParent(String name, String code, String suffix, boolean sequence) {
		JsonObject parent = find(name, code);
		if (parent == null) {
			return "0";
		}
		JsonObject self = parent.deepCopy();
		self.addProperty("CN", self.get("CN").getAsString() + suffix);
		if (sequence) {
			self.addProperty("Sequence", 0);
		}
		JsonArray out = new JsonArray();
		out.add(self);
		out.addAll(children(name, code, sequence));
		return out.toString();
	}
}
