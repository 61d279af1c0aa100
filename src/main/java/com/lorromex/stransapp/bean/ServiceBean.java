/*
 * Plain data holder for one service record: database id, latitude lac, longitude lon, booking
 * status, distence, whid, upload time dt and acepterdt, each exposed through a getter and setter.
 */
package com.lorromex.stransapp.bean;

public class ServiceBean {

	int id; // 主键id
	double lac; // 纬度
	double lon; // 经度
	String stat;// 预约状态
	double distence;
	String whid;
	String dt;// 上传时间
	
	
	public String getAcepterdt() {
		return acepterdt;
	}


	public void setAcepterdt(String acepterdt) {
		this.acepterdt = acepterdt;
	}


	/**
	 * Only the eight-argument constructor or setAcepterdt assigns this field, so the
	 * seven-argument constructor leaves it null.
	 */
	String acepterdt;

	public String getDt() {
		return dt;
	}


	public void setDt(String dt) {
		this.dt = dt;
	}


	public String getWhid() {
		return whid;
	}


	public void setWhid(String whid) {
		this.whid = whid;
	}


	public double getDistence() {
		return distence;
	}


	public void setDistence(double distence) {
		this.distence = distence;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public double getLac() {
		return lac;
	}


	public void setLac(double lac) {
		this.lac = lac;
	}


	public double getLon() {
		return lon;
	}


	public void setLon(double lon) {
		this.lon = lon;
	}


	public String getStat() {
		return stat;
	}


	public void setStat(String stat) {
		this.stat = stat;
	}


	/**
	 * Parameter order differs from field order: distence comes fourth, before stat, so callers
	 * must not pass the status there.
	 */
	public ServiceBean(int id, double lac, double lon, double distence,
			String stat,String whid,String dt) {
		super();
		this.id = id;
		this.lac = lac;
		this.lon = lon;
		this.stat = stat;
		this.distence = distence;
		this.whid = whid;
		this.dt = dt;
	}
	
	
	/**
	 * Same as the seven-argument constructor, but it also sets acepterdt.
	 */
	public ServiceBean(int id, double lac, double lon, double distence,
			String stat,String whid,String dt,String acepterdt) {
		super();
		this.id = id;
		this.lac = lac;
		this.lon = lon;
		this.stat = stat;
		this.distence = distence;
		this.whid = whid;
		this.dt = dt;
		this.acepterdt = acepterdt;
	}




	@Override
	public String toString() {
		// Includes acepterdt, which prints as "null" when the seven-argument constructor built the
		// object.
		return "ServiceBean [id=" + id + ", lac=" + lac + ", lon=" + lon
				+ ", stat=" + stat + ", distence=" + distence + ", whid="
				+ whid + ", dt=" + dt + ", acepterdt=" + acepterdt + "]";
	}


	

}
