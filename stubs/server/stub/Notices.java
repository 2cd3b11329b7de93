package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What companies did with an account's résumés, kept as the account's Records in the shape the app
 * reads them: interview notices ("notices", InterviewNotify rows; Status 0 unread, 1 read) and résumé
 * views ("views", ComScanResume rows). No app call makes them; they are seeded from the data file.
 */
public class Notices {

	private final SoapServer server;

	Notices(SoapServer server) {
		this.server = server;
		server.on("JobSeeker.asmx", "InterviewNotify", p -> list(p, "notices", "InterviewCount", "InterviewInfoList"));
		server.on("JobSeeker.asmx", "ComScanResume", p -> list(p, "views", "ComCount", "ResumeViewHistoryList"));
		server.on("JobSeeker.asmx", "UpdateNotify", this::read);
		server.on("JobSeeker.asmx", "DelNotify", this::delete);
	}

	/** Page PageNo of the account's rows of a kind, with their total. */
	private String list(SoapServer.Params p, String kind, String countKey, String listKey) {
		JsonArray rows = server.records.of(p.get("accountGuid"), kind);
		return Records.reply(countKey, rows.size(), listKey, Records.page(rows, p.getInt("PageNo", 1), p.getInt("PageSize", 40)));
	}

	/** Marks the account's notice Guid read: "1", or "0" when it is not there. */
	String read(SoapServer.Params p) {
		JsonObject notice = Records.find(server.records.of(p.get("accountGuid"), "notices"), "Guid", p.get("Guid"));
		if (notice == null) {
			return "0";
		}
		notice.addProperty("Status", 1);
		return "1";
	}

	/** Removes the account's notice InterViewGuid: "1", or "0" when it is not there. */
	String delete(SoapServer.Params p) {
		JsonArray notices = server.records.of(p.get("accountGuid"), "notices");
		return notices.remove(Records.find(notices, "Guid", p.get("InterViewGuid"))) ? "1" : "0";
	}
}
