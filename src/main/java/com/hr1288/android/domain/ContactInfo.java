/*
 * Holds a resume's contact details (phone, address, postcode, QQ, MSN, email and mobile) as
 * strings that start empty, linked to the resume by resumeGuid.
 */
package com.hr1288.android.domain;

public class ContactInfo extends SuperInfo {
    private static final long serialVersionUID = -5562592575023957575L;

    public String Tel     = "";
    public String Address = "";
    public String ZIP     = "";
    public String QQ      = "";
    public String MSN      = "";
    public String resumeGuid ="";
    public String Email ="";
    public String Mobile ="";

}
