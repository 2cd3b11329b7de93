/*
 * Holds one training entry of a resume, identified by Guid and linked by ResumeGuid. Dates,
 * organization, course, certificate, description and location are all kept as strings.
 */
package com.hr1288.android.domain;

public class TrainInfo extends SuperInfo {


	private static final long serialVersionUID = 3261197235690413637L;
	public String             Guid = "";
    public String             ResumeGuid = "";
    public String             StartDate = "";
    public String             EndDate = "";
    public String             OrganizationName = "";
    public String             CourseName = "";
    public String             Specification = "";// 证书
    public String             Description = "";// 具体描述
    public String             Location = "";// 培训地点
}
