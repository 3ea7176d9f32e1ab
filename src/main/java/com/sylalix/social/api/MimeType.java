package com.sylalix.social.api;

/**
 * MIME types of the files the client uploads and downloads. toString gives the MIME string.
 */
public enum MimeType {
	IMAGE_ANY("image/*"),
	IMAGE_JPEG("image/jpeg"),
	IMAGE_PNG("image/png"),
	IMAGE_GIF("image/gif"),
	AUDIO_MP4("audio/mp4"),
	;
	private final String mimeString;

	private MimeType(String s) {
		mimeString = s;
	}

	@Override
	public String toString() {
		return mimeString;
	}

	/**
	 * IMAGE_ANY has no extension and gives an empty string.
	 */
	public String getExtension() {
		switch (this) {
		case IMAGE_PNG:
			return "png";
		case IMAGE_JPEG:
			return "jpg";
		case IMAGE_GIF:
			return "gif";
		case AUDIO_MP4:
			return "m4a";
		default:
			return "";
		}
	}
}
