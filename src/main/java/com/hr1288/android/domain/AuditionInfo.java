/*
 * Holds one entry with a company name and id, a QQ contact, an online flag and job text, as public
 * fields with matching getters and setters.
 */
package com.hr1288.android.domain;

public class AuditionInfo {
	
	public String company_name = "";
	
	public int companyID = 0;
	
	public String QQ = "";
	
	public boolean IsOnline = false;
	
	public String jobinfo = "";

	public AuditionInfo(){
		
	}
	
	/**
	 * The no-argument constructor leaves the fields at empty strings, 0 and false; this one sets
	 * all five at once.
	 */
	public AuditionInfo(String company_name, int companyID, String qQ,
			boolean isOnline, String jobinfo) {
		super();
		this.company_name = company_name;
		this.companyID = companyID;
		QQ = qQ;
		IsOnline = isOnline;
		this.jobinfo = jobinfo;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public boolean isIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(boolean isOnline) {
		IsOnline = isOnline;
	}

	public String getJobinfo() {
		return jobinfo;
	}

	public void setJobinfo(String jobinfo) {
		this.jobinfo = jobinfo;
	}
}
