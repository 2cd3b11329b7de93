/*
 * Holds one work-experience entry of a resume, identified by Guid and linked by ResumeGuid, with
 * dates, company, title, monthly salary, a salary-confidential code and a description.
 */
package com.hr1288.android.domain;

public class WorkExperienceInfo extends SuperInfo {


	private static final long serialVersionUID = -1642246731470499677L;
	public String             Guid             = "";
    public String             ResumeGuid       = "";
    public String             StartDate        = "";
    public String             EndDate          = "";
    public String             CompanyName      = "";
    public String             Title            = "";// 职位名称
    /**
     * Null until set, unlike the string fields, which start empty.
     */
    public Double             MonthlySalary;
    public CodeInfo           KeepSalaryConfidential = new CodeInfo();// 月薪保密
    public String             Description      = "";// 工作描述
}
