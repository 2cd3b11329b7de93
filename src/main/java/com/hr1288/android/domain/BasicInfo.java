/*
 * Holds the basic personal section of a resume, linked by ResumeGuid, as public fields. The
 * section inherits SuperInfo's JSON-based toString and equals and its shallow clone. Coded choices
 * such as gender, location and language levels are CodeInfo objects, each pairing a code with
 * Chinese and English labels.
 */
package com.hr1288.android.domain;

public class BasicInfo extends SuperInfo {

    private static final long serialVersionUID = -3289311876906291703L;

    public String           ResumeGuid = "";
    public String           CN_Name = "";// 中文名
    public String           EN_Name = "";// 英文名
    /**
     * Each CodeInfo starts with Code "0" and empty labels, so an unset choice still has a code.
     */
    public CodeInfo         Gender = new CodeInfo(); // 性别
    public String           Birthday = "";

    /**
     * These boxed numbers stay null until they are set, so code must check them for null before
     * unboxing.
     */
    public Long             CurrentMonthlySalary;    // 当前月薪
    public Integer          Height;

    public CodeInfo         CurrentLocation = new CodeInfo(); // 现所在地
    public CodeInfo         IDCardType = new CodeInfo(); // 证件类型
    public String           IDCardNumber = "";
    public String           FirstJobTime = "";
    public String           Major = "";
    public CodeInfo         MajorInfo = new CodeInfo();// 所属专业
    public CodeInfo         CurrentIndustry = new CodeInfo(); // 目前行业
    public CodeInfo         CurrentJobFunction = new CodeInfo();// 目前职能
    public CodeInfo         EducationLevel = new CodeInfo(); // 最高学历
    public CodeInfo         EnglishLevel = new CodeInfo(); // 英语水平
    public CodeInfo         EnglishGrade = new CodeInfo(); // 英语等级(CET)
    public CodeInfo         ForeignLanguageLevel = new CodeInfo();// 其他外语水平
    public CodeInfo         ForeignLanguageGrade = new CodeInfo();// 其他外语等级
    public CodeInfo         ComputerLevel = new CodeInfo();// 计算机水平
    public CodeInfo         MaritalStatus = new CodeInfo();// 婚姻状况
    public CodeInfo         Nationality = new CodeInfo();// 国籍
    public String           RegisteredResidence = "";    // 户口所在地

}
