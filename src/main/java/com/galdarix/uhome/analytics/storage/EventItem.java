/*
 * Holds one event-table row as TraceStorage reads it: id is the row key used to delete it after
 * upload, session groups rows, and uid and cmd travel with the content bytes.
 */
package com.galdarix.uhome.analytics.storage;

public class EventItem {

	private int id;
	private long session;
	private byte[] contentData;
	private int cmd;
	private String uid;

	public int getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getSession() {
		return session;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public int getCmd() {
		return cmd;
	}

	public byte[] getContentData() {
		return contentData;
	}

	public void setContentData(byte[] contentData) {
		this.contentData = contentData;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
}
