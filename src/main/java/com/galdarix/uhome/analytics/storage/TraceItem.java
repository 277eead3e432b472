/*
 * Holds one trace row: content bytes, a millisecond timestamp and the business id that groups
 * rows. The id is set only when TraceStorage reads a row back, and deleteTraces uses it to remove
 * that row. Items built with the three-argument constructor keep id 0.
 */
package com.galdarix.uhome.analytics.storage;

public class TraceItem {

	private long id;
	private byte[] content;
	private long timestamp;
	private String businessId;

	public TraceItem(){
	}

	public TraceItem(byte[] content, long timestamp, String businessId){
		this.content = content;
		this.timestamp = timestamp;
		this.businessId = businessId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	@Override
	public String toString() {
		return "TraceItem{" +
				"timestamp=" + timestamp +
				", businessId='" + businessId + '\'' +
				'}';
	}
}
