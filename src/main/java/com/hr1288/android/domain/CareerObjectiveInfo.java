/*
 * Holds a resume's job preferences: employment types, salary, negotiability, and lists of wanted
 * functions, industries and locations, with each item held as a CodeInfo.
 */
package com.hr1288.android.domain;

import java.util.ArrayList;

public class CareerObjectiveInfo extends SuperInfo {
    private static final long serialVersionUID = 2355113395551332994L;
    public String             ResumeGuid = "";
    public CodeInfo           ExpectedEmploymentType_FullTime = new CodeInfo();// 求职意向 全职
    public CodeInfo           ExpectedEmploymentType_PartTime = new CodeInfo();// 求职意向 兼职
    public CodeInfo           ExpectedEmploymentType_Trainee = new CodeInfo(); // 求职意向 实习
    /**
     * Null until set, unlike the other fields, which start with empty values.
     */
    public Double             ExpectedMonthlySalary;
    public CodeInfo           SalaryNegotiable = new CodeInfo();
    /**
     * The lists start empty rather than null, so callers can add to them directly; a SuperInfo
     * clone shares these same list objects.
     */
    public ArrayList<CodeInfo> ExpectdJobFunction = new ArrayList<CodeInfo>();
    public ArrayList<CodeInfo>  ExpectdJobIndustry = new ArrayList<CodeInfo>();
    public ArrayList<CodeInfo> ExpectdJobLocation = new ArrayList<CodeInfo>();
    public CodeInfo           AccommodationRequired = new CodeInfo();
    public CodeInfo           AvailabilityDay = new CodeInfo();
}
