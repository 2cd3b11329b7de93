/*
 * Backs a plain text list or spinner of CodeInfo entries held in the public codableInfos list.
 * Each row shows the entry's CN text and carries the CodeInfo as its tag, so a selection can be
 * read straight from the view.
 */
package com.hr1288.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.domain.CodeInfo;

import java.util.ArrayList;

public class CodableInfoAdapter extends BaseAdapter {

	public ArrayList<CodeInfo> codableInfos = new ArrayList<CodeInfo>();
    Context context = null;


    public CodableInfoAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return codableInfos.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	CodeInfo codeInfo = codableInfos.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.simple_text, null);
        }
    	// The simple_text layout's root is cast straight to TextView. That layout must therefore
    	// be a bare TextView, or this cast fails.
    	TextView simple_text =(TextView)convertView;
        simple_text.setText(codeInfo.CN);
        // The tag holds the same CodeInfo object as the list, not a copy.
        convertView.setTag(codeInfo);
        return convertView;
    }
}
