/*
 * Holds one education entry of a resume, identified by its own Guid and linked through ResumeGuid.
 * It has date strings, a school name, degree and specialty codes, a major name and a description.
 */
package com.hr1288.android.domain;

public class EducationInfo extends SuperInfo {


    private static final long serialVersionUID = -4925306996033288574L;
    public String             Guid = "";
    public String             ResumeGuid = "";
    public String             StartDate = "";
    public String             EndDate = "";
    public String             SchoolName = "";
    public CodeInfo           Degree = new CodeInfo();// 学历
    public CodeInfo           Specialty = new CodeInfo(); // 专业代码
    public String             MajorName = "";
    public String             Description = "";  //专业描述
}
