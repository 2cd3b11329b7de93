/*
 * Serves as the common base for resume sections, giving them Java serialization, a shallow clone,
 * and toString and equals built on the shared Gson JSON.
 */
package com.hr1288.android.domain;

import android.util.Log;

import com.hr1288.android.HrApplication;

import java.io.Serializable;

public class SuperInfo implements Serializable,Cloneable {

	private static final long serialVersionUID = 7202738950406488763L;

	@Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly, so CodeInfo and list fields stay shared with
            // the original; on CloneNotSupportedException the error is logged and null is
            // returned.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(getClass().getName(), e.toString());
        }
        return o;
    }
	
	@Override
	public String toString(){
		return HrApplication.gson.toJson(this);
	}
	
	@Override
	public boolean equals(Object object) {
		
		// Two objects are equal when their toString strings match, so an object of another class
		// with the same text also counts as equal; a null argument throws NullPointerException.
		String obj1 = toString();
		String obj2 = object.toString();
		
		return obj1.equals(obj2);
	}
	

}
