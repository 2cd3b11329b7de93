/*
 * Represents one coded option: a code string, Chinese and English labels, and a sequence number.
 * It is serializable for resume data and ordered by its code. toString gives the option's JSON
 * through the shared application Gson instance.
 */
package com.hr1288.android.domain;

import com.hr1288.android.HrApplication;

import java.io.Serializable;

public class CodeInfo implements Comparable<CodeInfo>, Serializable {
	private static final long serialVersionUID = -8149179329129450221L;

	public CodeInfo() {
    }

    public CodeInfo(String code, String cN) {
        super();
        Code = code;
        CN = cN;
    }

    public CodeInfo(String code, String cN, String eN) {
        super();
        Code = code;
        CN = cN;
        EN = eN;
    }

    public CodeInfo(String code, String cN, String eN, int sequence) {
        super();
        Code = code;
        CN = cN;
        EN = eN;
        Sequence = sequence;
    }

    /**
     * The default code is "0", not empty, so a fresh instance takes part in normal code
     * comparison.
     */
    public String Code = "0";
    public String CN = "";
    public String         EN = "";
    /**
     * Private, unlike the other fields, and ignored by compareTo; it is reachable only through its
     * getter and setter.
     */
    private int           Sequence;

    @Override
    public String toString() {
        return HrApplication.gson.toJson(this);
    }

    @Override
    public int compareTo(CodeInfo another) {
        // An empty Code on either side compares as equal to anything, so in a TreeSet such an item
        // counts as already present. Other codes compare as strings, so "10" sorts before "9".
        if ("".equals(Code) || "".equals(another.Code)) {
            return 0;
        } else {
            return Code.compareTo(another.Code);
        }

    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String cN) {
        CN = cN;
    }

    public String getEN() {
        return EN;
    }

    public void setEN(String eN) {
        EN = eN;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }
}
