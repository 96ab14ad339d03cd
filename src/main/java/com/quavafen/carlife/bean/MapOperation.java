/*
 * Turns the params of an animated-icon operation into a frame URL list, a start count and a
 * per-frame duration, which the map screens read through the getters after parse.
 */
package com.quavafen.carlife.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The operation a push message (operate 13) carries for the map screens' action bar icon: the
 * frames of an animated icon, read from its "operateParams" as {"frames": [image URL, ...],
 * "frame_count": n, "frame_duration": "milliseconds"}.
 */
public class MapOperation {

	/**
	 * Starts empty, so the getters work before any parse.
	 */
	private ArrayList<String> frameUrls = new ArrayList<String>();
	private int frameCount;
	private String frameDuration;

	/**
	 * Fills this operation from the params and returns it. Empty URLs are skipped; the frame count
	 * defaults to the number of URLs and the duration to "" (the screens then use 500 ms).
	 */
	public MapOperation parse(JSONObject params) {
		// Reset on every parse, so a reused instance never keeps frames from an earlier message.
		frameUrls = new ArrayList<String>();
		// A missing or non-array "frames" leaves the list empty, and the default count is then 0.
		JSONArray frames = params.optJSONArray("frames");
		if (frames != null) {
			for (int i = 0; i < frames.length(); i++) {
				String url = frames.optString(i);
				if (url != null && url.length() > 0) {
					frameUrls.add(url);
				}
			}
		}
		// With frames ["a", "", "b"] and no "frame_count", two URLs survive and the count is 2.
		frameCount = params.optInt("frame_count", frameUrls.size());
		frameDuration = params.optString("frame_duration");
		return this;
	}

	public ArrayList<String> getFrameUrls() {
		return frameUrls;
	}

	/** The number of loaded frames at which the animation starts. */
	public int getFrameCount() {
		return frameCount;
	}

	/** Milliseconds per frame as text, "" when not given. */
	public String getFrameDuration() {
		return frameDuration;
	}
}
