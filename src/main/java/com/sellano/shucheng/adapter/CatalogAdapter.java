/*
 * Backs the list of chapter titles in a book's catalog: each row shows a Catalog's title, and the
 * row of the chapter being read is tinted. The reading index counts chapters in ascending order.
 * getView uses the fragment's isAscending() to map that index onto the list after reverse() has
 * flipped it. Items are appended without duplicates, and only clear and reverse refresh the view
 * themselves.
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
import com.sellano.shucheng.fragment.BookCatalogFragment;
import com.sellano.shucheng.model.Catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {
    List<Catalog> mCatalogList = new ArrayList<Catalog>();
    Context mContext;
    /**
     * Index of the chapter being read, counted in ascending order; it starts at 0, and a negative
     * value turns the highlight off.
     */
    int mReadingIndex;
    BookCatalogFragment mBookCatalogFragment;
    public CatalogAdapter(Context context, BookCatalogFragment bookCatalogFragment){
        mContext = context;
        mBookCatalogFragment = bookCatalogFragment;
    }
    @Override
    public int getCount() {
        return mCatalogList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCatalogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.catalog_list_item, null);
            TextView txtName = (TextView)convertView.findViewById(R.id.txt_chapter_title);
            // The title view is kept as the row's tag, so a recycled row skips findViewById.
            convertView.setTag(txtName);
        }
        TextView txtName = (TextView)convertView.getTag();
        txtName.setText(mCatalogList.get(position).mTitle);

        // When the list is descending, the index is mirrored: for 10 chapters and a reading index
        // of 3, the highlighted row is 10 - 3 - 1 = 6.
        if(mReadingIndex>=0&&position == (mBookCatalogFragment.isAscending()?mReadingIndex:(getCount()-mReadingIndex-1))){
            txtName.setTextColor(mContext.getResources().getColor(R.color.books_tab_bg));
        }else{
            txtName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        return convertView;
    }
    public void clear(Activity activity){
        if ( activity != null ) {
            // The list is emptied and refreshed on the UI thread; with a null activity nothing is
            // cleared.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    mCatalogList.clear();
                    notifyDataSetChanged();
                }
            } );
        }
    }
    void add(Catalog catalog){
        if(!mCatalogList.contains(catalog)){
            mCatalogList.add(catalog);
        }
    }
    public void add(final Activity activity, final Collection<Catalog> catalogs){
        for(Catalog catalog:catalogs){
            add(catalog);
        }
    }
    public void setReadingIndex(int readingIndex){
        mReadingIndex = readingIndex;
    }
    public void reverse(){
        Collections.reverse(mCatalogList);
        notifyDataSetChanged();
    }
}
