package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Article.asmx: the job-seeking guide articles of the data file's "articles" (Articleid,
 * GuideType, ArticleTitle, AddTime, Content as HTML).
 */
public class Articles {

	private final JsonArray articles;

	Articles(SoapServer server) {
		articles = server.data.getAsJsonArray("articles");
		server.on("Article.asmx", "JobGuide", this::guide);
		server.on("Article.asmx", "JobGuideDetail", this::detail);
	}

	/** The rows of a guidetype (Articleid, ArticleTitle, AddTime); "0" when it has none. */
	String guide(SoapServer.Params p) {
		JsonArray out = new JsonArray();
		for (JsonElement e : articles) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("GuideType").getAsString().equals(p.get("guidetype").trim())) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "Articleid", "ArticleTitle", "AddTime" }) {
					row.add(k, a.get(k));
				}
				out.add(row);
			}
		}
		return out.size() == 0 ? "0" : out.toString();
	}

	/** {"Content": HTML} of an article id; "0" for an unknown id. */
	String detail(SoapServer.Params p) {
		for (JsonElement e : articles) {
			if (e.getAsJsonObject().get("Articleid").getAsString().equals(p.get("id").trim())) {
				JsonObject out = new JsonObject();
				out.add("Content", e.getAsJsonObject().get("Content"));
				return out.toString();
			}
		}
		return "0";
	}
}
