package com.minolor.yhsh.gg;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad: its pictures, whether it turns by itself, how long each shows (s), whether it is on,
 * and the time it runs (ms).
 */
public class Advertisement {
	private int id;
	private int auto;
	private int waittime;
	private int status;
	private long starttime;
	private long endtime;
	private int index;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getAuto() { return auto; }
	public void setAuto(int auto) { this.auto = auto; }
	public int getWaittime() { return waittime; }
	public void setWaittime(int waittime) { this.waittime = waittime; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public long getStarttime() { return starttime; }
	public void setStarttime(long starttime) { this.starttime = starttime; }
	public long getEndtime() { return endtime; }
	public void setEndtime(long endtime) { this.endtime = endtime; }
	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }
	public List<Attachment> getAttachments() { return attachments; }
}
