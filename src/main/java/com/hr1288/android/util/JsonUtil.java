/*
 * Turns JSON text into ArrayLists of HashMaps, one map per array element, with fixed keys such as
 * Code and CN. Each parser builds its list inside one try block. On a JSONException, such as a
 * missing key, a value of the wrong type or bad syntax, it logs and returns the maps added so far,
 * so a failure midway gives a shortened list and a failure at the start gives an empty one.
 * getAreaData takes no input and parses a built-in district table instead.
 */
package com.hr1288.android.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Expects an object whose FavoriteInfoList array holds entries, each with its own Guid and a
	 * nested JobPostInfo object; if FavoriteInfoList is missing, the method throws at once and the
	 * result is empty.
	 */
	public static ArrayList<HashMap<String, String>> getCollectData(
			String result) {
		// 数据
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jobSearchJson = new JSONObject(result);
			if (jobSearchJson != null) {
				JSONArray datas = jobSearchJson
						.getJSONArray("FavoriteInfoList");
				int c = datas.length();
				for (int i = 0; i < c; i++) {
					HashMap<String, String> job = new HashMap<String, String>();
					// optJSONObject yields null for an element that is not an object, and the
					// getString call on it then throws NullPointerException, which the
					// JSONException handler does not catch.
					JSONObject ob2 = datas.optJSONObject(i);
					// The entry's Guid and the nested JobPostInfo's Guid share a JSON name, so
					// they are stored under separate keys, CollectGuid and JobGuid.
					job.put("CollectGuid", ob2.getString("Guid"));
					JSONObject ob3 = ob2.getJSONObject("JobPostInfo");
					job.put("JobGuid", ob3.getString("Guid"));

					job.put("JobName", ob3.getString("JobName"));
					job.put("CompanyID", ob3.getString("CompanyID"));
					job.put("CompanyName", ob3.getString("CompanyName"));
					job.put("JobName", ob3.getString("JobName"));
					data.add(job);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(),
					"getTadeDatas:" + e.toString());
		}
		return data;
	}

	/**
	 * Expects a top-level array of objects with Code, CN and EN; parent chooses the labelling, and
	 * only the values 0 and 1 are handled specially.
	 */
	public static ArrayList<HashMap<String, String>> getDatas(int parent,
			String result) {
		// 数据
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jobSearchJson = new JSONArray(result);
			if (jobSearchJson != null) {
				int c = jobSearchJson.length();
				for (int i = 0; i < c; i++) {
					HashMap<String, String> job = new HashMap<String, String>();
					JSONObject ob2 = jobSearchJson.optJSONObject(i);
					job.put("Code", ob2.getString("Code"));

					// With parent 0, the first element's own CN is never read and a fixed
					// all-industries label replaces it; for example, [{Code:"1",CN:"x",EN:"y"}]
					// gives [{Code:"1",CN:label,EN:"y"}]. Later elements, and every element for
					// other parent values, keep their own CN.
					if (!(i == 0 && parent == 0)) {
						job.put("CN", ob2.getString("CN"));
					} else if (parent == 0) {
						job.put("CN", "所有行业");
					}

					job.put("EN", ob2.getString("EN"));
					data.add(job);
				}

				// With parent 1, a synthetic entry with Code "0", a fixed label and no EN key goes
				// to index 0 after the loop, so n elements give n+1 maps and the real entries
				// shift by one; a JSONException in the loop skips this insert.
				if (parent == 1) {
					HashMap<String, String> job = new HashMap<String, String>();
					job.put("Code", "0");
					job.put("CN", "所有岗位");
					data.add(0, job);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(),
					"getTadeDatas:" + e.toString());
		}
		return data;
	}

	/**
	 * Maps hold Object values under keys identical to the JSON field names: strings from
	 * getString, ints from getInt, and the AuditStatus, ConfidentialInfo, ResuemType and
	 * completeInfo objects as JSONObject instances, so readers must cast each value to its type.
	 */
	public static ArrayList<HashMap<String, Object>> getResumeData(String result) {
		// 数据
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jobSearchJson = new JSONArray(result);
			if (jobSearchJson != null) {
				int c = jobSearchJson.length();
				for (int i = 0; i < c; i++) {
					HashMap<String, Object> job = new HashMap<String, Object>();
					JSONObject ob2 = jobSearchJson.optJSONObject(i);
					job.put("AccountGuid", ob2.getString("AccountGuid"));
					job.put("ResumeName", ob2.getString("ResumeName"));
					job.put("ResumeGuid", ob2.getString("ResumeGuid"));
					job.put("ResumeGuidVerification",
							ob2.getString("ResumeGuidVerification"));
					job.put("AuditStatus", ob2.getJSONObject("AuditStatus"));
					job.put("UpdateTime", ob2.getString("UpdateTime"));
					job.put("UpdateTimeString",
							ob2.getString("UpdateTimeString"));
					job.put("ConfidentialInfo",
							ob2.getJSONObject("ConfidentialInfo"));
					job.put("ResuemType", ob2.getJSONObject("ResuemType"));
					job.put("ResumeScore", ob2.getInt("ResumeScore"));
					job.put("ResumeLanguage", ob2.getString("ResumeLanguage"));
					job.put("ResumeID", ob2.getInt("ResumeID"));
					job.put("ViewNum", ob2.getInt("ViewNum"));
					job.put("SearchNum", ob2.getInt("SearchNum"));
					job.put("InterViewNum", ob2.getInt("InterViewNum"));
					job.put("completeInfo", ob2.getJSONObject("completeInfo"));
					data.add(job);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(),
					"getTadeDatas:" + e.toString());
		}
		return data;
	}

	/**
	 * Same per-element Code, CN and EN mapping as getDatas with a parent value other than 0 or 1:
	 * no label substitution and no inserted entry.
	 */
	public static ArrayList<HashMap<String, String>> getSearchJobData(
			String result) {
		// 数据
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jobSearchJson = new JSONArray(result);
			if (jobSearchJson != null) {
				int c = jobSearchJson.length();
				for (int i = 0; i < c; i++) {
					HashMap<String, String> job = new HashMap<String, String>();
					JSONObject ob2 = jobSearchJson.optJSONObject(i);
					job.put("Code", ob2.getString("Code"));
					job.put("CN", ob2.getString("CN"));
					job.put("EN", ob2.getString("EN"));
					data.add(job);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(),
					"getTadeDatas:" + e.toString());
		}
		return data;
	}

	public static ArrayList<ArrayList<HashMap<String, String>>> getAreaData() {
		String result = "[ " +
				"{ \"I\": \"200804\", \"N\": \"宝安区\", \"C\": [" +
				"{ \"I\": \"200804\", \"N\": \"宝安区\" }," +
				"{ \"I\": \"20080401\", \"N\": \"新安\" }," +
				"{ \"I\": \"20080402\", \"N\": \"西乡\" }," +
				"{ \"I\": \"20080403\", \"N\": \"福永\" }," +
				"{ \"I\": \"20080404\", \"N\": \"石岩\" }," +
				"{ \"I\": \"20080405\", \"N\": \"沙井\" }," +
				"{ \"I\": \"20080406\", \"N\": \"松岗\" }" +
				"] }, " +
				" { \"I\": \"200801\", \"N\": \"南山区\", \"C\": [" +
				"{\"I\": \"200801\", \"N\": \"南山区\"}," +
				"{ \"I\": \"20080101\", \"N\": \"南头\" }," +
				"{ \"I\": \"20080102\", \"N\": \"南山\" }," +
				"{ \"I\": \"20080103\", \"N\": \"粤海\" }," +
				"{ \"I\": \"20080104\", \"N\": \"招商\" }," +
				"{ \"I\": \"20080105\", \"N\": \"蛇口\" }," +
				"{ \"I\": \"20080106\", \"N\": \"沙河\" }," +
				"{ \"I\": \"20080107\", \"N\": \"西丽\" }," +
				"{ \"I\": \"20080108\", \"N\": \"桃源\" }" +
				"] }, " +
				"{ \"I\": \"200803\", \"N\": \"福田区\", \"C\": [" +
				"{\"I\": \"200803\", \"N\": \"福田区\"}," +
				"{ \"I\": \"20080301\", \"N\": \"福田\" }," +
				"{ \"I\": \"20080302\", \"N\": \"福保\" }," +
				"{ \"I\": \"20080303\", \"N\": \"沙头\" }," +
				"{ \"I\": \"20080304\", \"N\": \"华强北\" }," +
				"{ \"I\": \"20080305\", \"N\": \"华富\" }," +
				"{ \"I\": \"20080306\", \"N\": \"南园\" }," +
				"{ \"I\": \"20080307\", \"N\": \"园岭\" }," +
				"{ \"I\": \"20080308\", \"N\": \"香蜜湖\" }," +
				"{ \"I\": \"20080309\", \"N\": \"莲花\" }," +
				"{ \"I\": \"20080310\", \"N\": \"梅林\" }" +
				"] }, " +
				"{ \"I\": \"200802\", \"N\": \"罗湖区\", \"C\": [" +
				"{\"I\": \"200802\", \"N\": \"罗湖区\"}," +
				"{ \"I\": \"20080201\", \"N\": \"东门\" }," +
				"{ \"I\": \"20080202\", \"N\": \"桂园\" }," +
				"{ \"I\": \"20080203\", \"N\": \"笋岗\" }," +
				"{ \"I\": \"20080204\", \"N\": \"清水河\" }," +
				"{ \"I\": \"20080205\", \"N\": \"南湖\" }," +
				"{ \"I\": \"20080206\", \"N\": \"翠竹\" }," +
				"{ \"I\": \"20080207\", \"N\": \"东晓\" }," +
				"{ \"I\": \"20080208\", \"N\": \"东湖\" }," +
				"{ \"I\": \"20080209\", \"N\": \"黄贝岭\" }," +
				"{ \"I\": \"20080210\", \"N\": \"莲塘\" }" +
				"] }, " +
				"{ \"I\": \"200805\", \"N\": \"龙岗区\", \"C\": [" +
				"{\"I\": \"200805\", \"N\": \"龙岗区\"}," +
				"{ \"I\": \"20080501\", \"N\": \"龙岗\" }," +
				"{ \"I\": \"20080502\", \"N\": \"龙城\" }," +
				"{ \"I\": \"20080503\", \"N\": \"布吉\" }," +
				"{ \"I\": \"20080504\", \"N\": \"南湾\" }," +
				"{ \"I\": \"20080505\", \"N\": \"坂田\" }," +
				"{ \"I\": \"20080506\", \"N\": \"平湖\" }," +
				"{ \"I\": \"20080507\", \"N\": \"横岗\" }," +
				"{ \"I\": \"20080508\", \"N\": \"坪地\" }" +
				"] }, " +
				"{ \"I\": \"200806\", \"N\": \"盐田区\", \"C\": [" +
				"{\"I\": \"200806\", \"N\": \"盐田区\"}," +
				"{ \"I\": \"20080601\", \"N\": \"盐田\" }," +
				"{ \"I\": \"20080602\", \"N\": \"沙头角\" }," +
				"{ \"I\": \"20080603\", \"N\": \"梅沙\" }," +
				"{ \"I\": \"20080604\", \"N\": \"海山\" }" +
				"] }, " +
				"{ \"I\": \"200807\", \"N\": \"光明新区\", \"C\": [" +
				"{\"I\": \"200807\", \"N\": \"光明新区\"}," +
				"{ \"I\": \"20080701\", \"N\": \"光明\" }," +
				"{ \"I\": \"20080702\", \"N\": \"公明\" }" +
				"] }, " +
				" { \"I\": \"200809\", \"N\": \"龙华新区\", \"C\": [" +
				"{\"I\": \"200809\", \"N\": \"龙华新区\"}," +
				"{ \"I\": \"20080901\", \"N\": \"龙华\" }," +
				"{ \"I\": \"20080902\", \"N\": \"民治\" }," +
				"{ \"I\": \"20080903\", \"N\": \"大浪\" }," +
				"{ \"I\": \"20080904\", \"N\": \"观澜\" }" +
				"] }, " +
				" { \"I\": \"200808\", \"N\": \"坪山新区\", \"C\": [" +
				"{\"I\": \"200808\", \"N\": \"坪山新区\"}," +
				"{ \"I\": \"20080801\", \"N\": \"坪山\" }," +
				"{ \"I\": \"20080802\", \"N\": \"坑梓\" }" +
				"] }, " +
				"{ \"I\": \"200810\", \"N\": \"大鹏新区\", \"C\": [" +
				"{\"I\": \"200810\", \"N\": \"大鹏新区\"}," +
				"{ \"I\": \"20081001\", \"N\": \"大鹏\" }," +
				"{ \"I\": \"20081002\", \"N\": \"葵涌\" }," +
				"{ \"I\": \"20081003\", \"N\": \"南澳\" }" +
				"] }" +
				"]";

		// One inner list per area, indexed in table order rather than code order, so index 0 holds
		// the 200804 group and index 1 the 200801 group; group sizes range from 3 to 11.
		ArrayList<ArrayList<HashMap<String, String>>> data = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {
			JSONArray jobSearchJson = new JSONArray(result);
			if (jobSearchJson != null) {
				int c = jobSearchJson.length();
				for (int i = 0; i < c; i++) {
					ArrayList<HashMap<String, String>> dd = new ArrayList<HashMap<String, String>>();
					JSONArray a2 = jobSearchJson.optJSONObject(i).getJSONArray(
							"C");
					int c2 = a2.length();
					for (int i2 = 0; i2 < c2; i2++) {
						HashMap<String, String> job = new HashMap<String, String>();
						JSONObject ob2 = a2.optJSONObject(i2);
						job.put("Code", ob2.getString("I"));
						job.put("CN", ob2.getString("N"));
						dd.add(job);
					}
					data.add(dd);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(),
					"getAreaData." + e.toString());
		}
		return data;
	}

}
