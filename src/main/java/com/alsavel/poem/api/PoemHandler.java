/*
 * Builds the poem-search and update-check URLs and turns a search response into Poem objects. The
 * holder overload stores the parsed list in a PoemHolder and rewinds its read index.
 */
package com.alsavel.poem.api;

import com.alsavel.poem.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoemHandler {
	private static final String UPDATE_URL = "http://wap.poem-service.example/nickname/appinfo/poem?plat=adr&t=";
	private static final String API_URL = "http://www.poem-service.example/sdd/poem.php?query=";
	
	public static String getURL(String query, Poem.PoemType type, int start) {
		String query_url = API_URL;
		try {
			// For query "ab", FRIEND_SEVEN_MID and start 20, this appends
			// "ab&type=5&start=20&num=10"; each request asks for a page of 10.
			query_url += URLEncoder.encode(query, "UTF-8") + "&type=" + type.getValue() + "&start=" + start + "&num=10";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println(query_url);
		return query_url;
	}
	
	public static String getUpdateURL() {
		String url = UPDATE_URL;
		// The current time in milliseconds makes each update URL distinct.
		url += System.currentTimeMillis();
		url += "&id=" + Constants.DEVICE_ID;
		return url;
	}
	
	public static List<Poem> parse(JSONObject json_data) {
		List<Poem> poems = new ArrayList<Poem>();
		try {
			// Expects {"docs":[{"data":[lines...],"hl":[lines...]}]}, where hl has at least as
			// many entries as data.
			int docsSize = json_data.getJSONArray("docs").length();
			for (int i = 0; i < docsSize; i++) {
				JSONObject json_item = json_data.getJSONArray("docs").getJSONObject(i);
				Poem poem = new Poem();
				int lineNum = json_item.getJSONArray("data").length();
				String[] data = new String[lineNum];
				int[] hl = new int[lineNum];
				for (int j = 0; j < lineNum; j++) {
					data[j] = json_item.getJSONArray("data").getString(j);
					hl[j] = json_item.getJSONArray("hl").getString(j).indexOf("<em>");
				}
				poem.setData(data);
				poem.setHl(hl);
				poems.add(poem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poems;
	}
	
	public static void parse(JSONObject json_data, PoemHolder poemHolder) {
		poemHolder.setPoems(parse(json_data));
		// Only poemIndex is reset; start keeps its value, so it goes on counting across pages.
		poemHolder.setPoemIndex(0);
	}
}
