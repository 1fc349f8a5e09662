/*
 * Adds media properties to the base extra data: an artwork flag, image width and height, and two
 * long values, duration and audioTime. parse and build first run the parent's version and then
 * handle these keys.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONObject;

public class IMExtendM extends IMExtend {
	private static final long serialVersionUID = -6916887481175968523L;

	private boolean artwork;
	private int imageWidth;
	private int imageHeight;

	private long duration;
	private long audioTime;

	public IMExtendM() {
		super();
	}

	public IMExtendM(String content) {
		super(content);
	}

	public boolean isArtwork() {
		return artwork;
	}

	public void setArtwork(boolean artwork) {
		this.artwork = artwork;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(long audioTime) {
		this.audioTime = audioTime;
	}

	@Override
	protected void parse(JSONObject content) {
		super.parse(content);
		artwork = content.optBoolean("artwork");
		imageWidth = content.optInt("imageWidth");
		imageHeight = content.optInt("imageHeight");
		// optLong reads a missing or non-numeric value as 0.
		duration = content.optLong("duration");
		audioTime = content.optLong("audioTime");
	}

	@Override
	protected void build(JSONObject content) {
		super.build(content);
		// Through the parent helpers, a false flag or a zero size or time is left out. parse turns
		// each missing key back into false or 0.
		putBoolean(content, "artwork", artwork);
		putInt(content, "imageWidth", imageWidth);
		putInt(content, "imageHeight", imageHeight);
		putLong(content, "duration", duration);
		putLong(content, "audioTime", audioTime);
	}
}
