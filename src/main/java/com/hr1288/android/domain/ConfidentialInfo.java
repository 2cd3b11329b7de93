/*
 * Holds a resume's privacy settings: a coded confidentiality setting, a string of company keywords
 * to block, and the resume type code.
 */
package com.hr1288.android.domain;

public class ConfidentialInfo extends SuperInfo {
    private static final long serialVersionUID = -8426188135638401257L;

    public String ResumeGuid = "";
    public CodeInfo ConfidentialSetting = new CodeInfo();
    public String BlockCompanyKeywordList = "";
    // 简历类型
    public CodeInfo     ResumeType = new CodeInfo();
}
