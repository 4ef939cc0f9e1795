package com.minolor.yhsh.gg;

/**
 * A picture of an ad: its title, the page it opens, and where the file lies.
 */
public class Attachment {
	private String title;
	private String url;
	private String path;
	private int index;
	private Advertisement advertisement;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }
	public Advertisement getAdvertisement() { return advertisement; }
	public void setAdvertisement(Advertisement advertisement) { this.advertisement = advertisement; }
}
