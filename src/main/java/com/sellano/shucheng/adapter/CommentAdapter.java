/*
 * Shows UMComment entries from the Umeng social library as rows with the author name, date and
 * text, recycling rows through a holder for the three views. Comments are appended without
 * duplicates, and adding a collection refreshes the list. clear() and reverse() change the data
 * without notifying, so their effect shows only at the next add(Collection) or other refresh.
 */
package com.sellano.shucheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.UMComment;
import com.sellano.shucheng.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    List<UMComment> mCommentList = new ArrayList<UMComment>();
    Context mContext;
    public CommentAdapter(Context context){
        mContext = context;
    }
    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, null);
            TextView txtDate = (TextView)convertView.findViewById(R.id.txt_date);
            TextView txtUserName = (TextView)convertView.findViewById(R.id.txt_username);
            TextView txtContent = (TextView)convertView.findViewById(R.id.txt_content);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mTxtDate = txtDate;
            viewHolder.mTxtUserName = txtUserName;
            viewHolder.mTxtContent = txtContent;
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.mTxtUserName.setText(mCommentList.get(position).mUname);
        // mDt is read by Date(long) as milliseconds since the epoch and formatted as a date only,
        // in the default locale's style.
        viewHolder.mTxtDate.setText(DateFormat.getDateInstance().format(new Date(mCommentList.get(position).mDt)));
        viewHolder.mTxtContent.setText(mCommentList.get(position).mText);
        return convertView;
    }
    public void clear(){
        mCommentList.clear();
    }

    public void add(UMComment comment){
        // Duplicates are found by contains, a linear scan using the element's equals.
        if (!mCommentList.contains(comment)) {
            mCommentList.add(comment);
        }
    }
    public void add(Collection<UMComment> comments){
        for(UMComment comment:comments){
            add(comment);
        }
        notifyDataSetChanged();
    }
    public void reverse(){
        Collections.reverse(mCommentList);
    }

    /**
     * Caches the three text views in the tag of an inflated row, so recycled rows skip the
     * lookups.
     */
    class ViewHolder{
        TextView mTxtDate;
        TextView mTxtUserName;
        TextView mTxtContent;
    }
}
