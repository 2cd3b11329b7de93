package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts of the stand-in service: registration (Resume.asmx RegUser) and login
 * (Account.asmx UserLogin). The data file's "accounts" are loaded at start; new ones live in memory,
 * as do the messages of Account.asmx FeedBack.
 */
public class Accounts {

	/** Accounts by their Guid (the app's userid / AccountGuid). */
	final Map<String, JsonObject> byGuid = new LinkedHashMap<String, JsonObject>();
	private int nextSeekerId = 10001;
	/** FeedBack messages in the order received: {jobseekerID, msg}. */
	public final JsonArray feedbacks = new JsonArray();

	Accounts(SoapServer server) {
		for (JsonElement e : server.data.getAsJsonArray("accounts")) {
			add(e.getAsJsonObject());
		}
		server.on("Resume.asmx", "RegUser", this::register);
		server.on("Account.asmx", "UserLogin", this::login);
		server.on("Account.asmx", "FeedBack", this::feedBack);
	}

	private void add(JsonObject account) {
		byGuid.put(account.get("Guid").getAsString(), account);
		nextSeekerId = Math.max(nextSeekerId, account.get("SeekerID").getAsInt() + 1);
	}

	/** The account of an AccountGuid, or null. */
	public JsonObject get(String guid) {
		return byGuid.get(guid);
	}

	/** The account whose Email or UserName is this name, or null. */
	JsonObject find(String name) {
		for (JsonObject a : byGuid.values()) {
			if (a.get("Email").getAsString().equalsIgnoreCase(name)
					|| a.get("UserName").getAsString().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	/** "2": email taken, "3": user name taken, else "userid,seekerid,password". */
	String register(SoapServer.Params p) {
		String email = p.get("Email").trim(), userName = p.get("userName").trim();
		if (find(email) != null) {
			return "2";
		}
		if (find(userName) != null) {
			return "3";
		}
		JsonObject a = new JsonObject();
		a.addProperty("Guid", UUID.randomUUID().toString());
		a.addProperty("SeekerID", nextSeekerId);
		a.addProperty("Email", email);
		a.addProperty("UserName", userName);
		a.addProperty("Password", p.get("password"));
		a.addProperty("MobilePhone", p.get("mobilePhone"));
		add(a);
		return a.get("Guid").getAsString() + "," + a.get("SeekerID").getAsString() + "," + p.get("password");
	}

	/** "0": unknown name or wrong password, else "userid,seekerid,password[,name]". */
	String login(SoapServer.Params p) {
		JsonObject a = find(p.get("strUserName").trim());
		if (a == null || !a.get("Password").getAsString().equals(p.get("strPassWord"))) {
			return "0";
		}
		String s = a.get("Guid").getAsString() + "," + a.get("SeekerID").getAsString() + ","
				+ a.get("Password").getAsString();
		return a.has("Name") ? s + "," + a.get("Name").getAsString() : s;
	}

	/** Stores the message (no login needed: seekerid "0" when logged out); "1". */
	String feedBack(SoapServer.Params p) {
		JsonObject f = new JsonObject();
		f.addProperty("jobseekerID", p.get("jobseekerID"));
		f.addProperty("msg", p.get("msg"));
		feedbacks.add(f);
		return "1";
	}
}
