/*
 * A plain holder for one row of the record table, filled by RecordDaoImpl.read and by the note
 * editor; every field is a string, as the table stores them.
 */
package com.solralio.thermometer.db;

/**
 * A reading or a note. day is "yyyy-MM-dd", time "HH:mm", temperature a Celsius number, impath
 * a note's photo paths joined by "_" ("" when none).
 */
public class Record {
	private String id;
	private String day;
	private String time;
	private String user;
	private String temperature;
	private String info;
	/**
	 * Starts as an empty string, so a record given no photos is stored with "" rather than NULL.
	 */
	private String impath = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImpath() {
		return impath;
	}

	public void setImpath(String impath) {
		this.impath = impath;
	}

	/**
	 * Equality and hashing go by id alone, so two Record objects read separately for the same row
	 * compare equal even if other fields differ; equals also needs this record's id to be
	 * non-null.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Record && id != null && id.equals(((Record) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
