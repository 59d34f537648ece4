package com.elnorix.smittyloader.model;

/** A stored page: its title (may be empty) and its url. */
public class Favorite {
	private final String title;
	private final String url;

	public Favorite(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
