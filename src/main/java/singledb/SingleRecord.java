/*
 * Database entity for one single event with the fixed type "single". It carries a number, size,
 * start time, ms, package name, network limit and version info next to the inherited rid and
 * eventTime.
 */
package singledb;

import app.cache.util.EventInfoHelper;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

public class SingleRecord extends BaseDbEntity {
	/**
	 * New records get a freshly generated rid; the other constructor rebuilds a record whose rid
	 * is already known.
	 */
	public SingleRecord() {
		rid = EventInfoHelper.generateRid();
	}

	public SingleRecord(String rid) {
		this.rid = rid;
	}

	public String no;

	public long size;

	public long startTime;

	public String ms;

	public String packageName;

	public int netLimit;

	public String versionInfo;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Reads and writes the eventTime field inherited from BaseDbEntity.
	 */
	@Override
	public long getEventTime() {
		return eventTime;
	}

	public String getMs() {
		return ms;
	}

	public int getNetLimit() {
		return netLimit;
	}

	public String getNo() {
		return no;
	}

	public long getSize() {
		return size;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public String getType() {
		return "single";
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	@Override
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public void setNetLimit(int netLimit) {
		this.netLimit = netLimit;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
}
