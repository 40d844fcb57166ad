/*
 * Lists Fenlei entries by name, one text view per row. The bulk add and clear post their work to
 * the given activity's UI thread, so the list and its refresh are only touched on that thread,
 * whatever thread calls them. The single add neither posts nor refreshes; the bulk add calls it
 * inside its runnable. A null activity makes both posting calls do nothing.
 */
package com.sellano.shucheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellano.shucheng.R;
import com.sellano.shucheng.model.Fenlei;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FenleiAdapter extends BaseAdapter {
    List<Fenlei> mFenleiList = new ArrayList<Fenlei>();
    Context mContext;

    public FenleiAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFenleiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFenleiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fenlei_item, null);
            final TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
            // The name view itself is the row tag, since a row holds only that one view.
            convertView.setTag(txtName);
        }
        TextView txtName = (TextView) convertView.getTag();
        txtName.setText(mFenleiList.get(position).mName);
        return convertView;
    }

    public void clear(Activity activity) {
        // Without an activity there is no UI thread to post to, so the list is left as it is.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFenleiList.clear();
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void add(Fenlei fenlei) {
        if (!mFenleiList.contains(fenlei)) {
            mFenleiList.add(fenlei);
        }
    }

    public void add(final Activity activity, final Collection<Fenlei> fenleis) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Fenlei fenlei : fenleis) {
                        add(fenlei);
                    }
                    // The view is refreshed once after the whole batch; entries already present,
                    // by equals, were skipped.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
