/*
 * Feeds the home screen grid with a fixed set of nine icon-and-label cells. The parallel arrays
 * images and texts are built in the constructor and indexed by position. getView fills each cell
 * and tags only some cells with their label text, so a click handler can tell those cells apart.
 */
package com.hr1288.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hr1288.android.R;

public class HomeAdapter extends BaseAdapter {

    private int[] images;
    private String[] texts;

    private Context context;

    public HomeAdapter(Context context) {
        // Order matters: entry i of images pairs with entry i of texts, and getCount uses
        // images.length. Both arrays must stay the same length and in the same order, or labels
        // shift or indexing overflows.
        this.images = new int[]{

                R.drawable.icon_scene_recruit,
                R.drawable.icon_job_search,
                R.drawable.icon_my_xingda,
                R.drawable.icon_info,
                R.drawable.icon_vnterview, R.drawable.icon_audition,
                R.drawable.icon_job_apply_record,
                R.drawable.icon_job_conllect,
                R.drawable.icon_more,
        };
        this.texts = new String[]{
                "现场招聘",
                "职位搜索",
                "我的兴达",
                "就业指导",
                "面试通知",
                "面试大厅",
                "申请记录",
                "职位收藏",
                "更多",
        };
        this.context = context;
    }

    public int getCount() {
        return images.length;
    }

    public Object getItem(int item) {
        return item;
    }

    public long getItemId(int id) {
        return id;
    }

    // inflate a grid cell with icon and label for each item
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_grid_item, null);
        }
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.grid_image);
        imageView.setImageResource(images[position]);
        TextView textView = (TextView) convertView
                .findViewById(R.id.grid_text);
        textView.setText(texts[position]);

        // Only positions 0–3 and the last cell (8) get their label as a tag. For example, position
        // 5 passes through with no tag set here, so clicks must be handled by position for those
        // cells.
        if (position <= 3 || position == 8) {
            convertView.setTag(texts[position]);
        }
        return convertView;
    }

}
