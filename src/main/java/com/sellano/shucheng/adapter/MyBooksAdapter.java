/*
 * Backs the user's shelf list, binding each Book's name, author, latest chapter, last-read
 * chapter, cover and a state icon. The book's last-read and update times decide which detail line
 * shows and which icon appears. Deleting a row also removes the book from the database through
 * BookDao. If the list is empty after a delete, the owning MyBookFragment is told through
 * onLoadDataEmpty. Unlike the other list adapters here, add keeps duplicates, and only delete
 * refreshes the view itself.
 */
package com.sellano.shucheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.fragment.MyBookFragment;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyBooksAdapter extends BaseAdapter {
    List<Book> mBookList = new ArrayList<Book>();
    Context mContext;
    MyBookFragment mMyBookFragment;
    private DisplayImageOptions options;
    /**
     * Keeps the views a row's tag points at, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public ImageView mImgCover;
        public ImageView mImgState;
        public TextView mTxtName;
        public TextView mTxtAuthor;
        public View mLayoutAuthor;
        public TextView mTxtLastChapter;
        public View mLayoutLastChapter;
        public TextView mTxtLastReadChapter;
        public View mLayoutLastReadChapter;
    }
    public MyBooksAdapter(Context context, MyBookFragment fragment){
        mContext = context;
        mMyBookFragment = fragment;
        // Only disk caching and exact stretched scaling are set; no placeholder images are
        // configured.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }
    @Override
    public int getCount() {
        return mBookList.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null instead of throwing, while getView still indexes the list
        // directly.
        return position>=mBookList.size()?null:mBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mybook_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mImgCover = (ImageView)convertView.findViewById(R.id.img_cover);
            holder.mImgState = (ImageView)convertView.findViewById(R.id.img_state);
            holder.mTxtName = (TextView)convertView.findViewById(R.id.txt_name);
            holder.mTxtAuthor = (TextView) convertView.findViewById(R.id.txt_author);
            holder.mLayoutAuthor=  convertView.findViewById(R.id.author_layout);
            holder.mTxtLastChapter = (TextView) convertView.findViewById(R.id.txt_last_chapter);
            holder.mLayoutLastChapter = convertView.findViewById(R.id.last_chapter_layout);
            holder.mTxtLastReadChapter = (TextView) convertView.findViewById(R.id.txt_last_read_chapter);
            holder.mLayoutLastReadChapter = convertView.findViewById(R.id.last_read_chapter_layout);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        Book book = mBookList.get(position);
        holder.mTxtName.setText(book.mName);
        holder.mTxtAuthor.setText(book.mAuthor);
        holder.mTxtLastChapter.setText(book.mLastChapterName);
        holder.mTxtLastReadChapter.setText(book.mLastReadChapterName);

        // A last-read time of 0 marks a never-opened book, which shows the author line; an opened
        // book shows the last-read chapter line instead.
        if(book.mLastReadTime==0){
            holder.mLayoutAuthor.setVisibility(View.VISIBLE);
            holder.mLayoutLastReadChapter.setVisibility(View.GONE);
        }
        else{
            holder.mLayoutAuthor.setVisibility(View.GONE);
            holder.mLayoutLastReadChapter.setVisibility(View.VISIBLE);
        }

        //WiFi下，或移动网络且设置了显示封面时，加载封面
        if(Utils.isWifiConnected(mContext)||(Utils.isMobileConnected(mContext)&&PreferenceUtil.getInstance().getBooleanPreference("ShowBookCover", false))){
            ShuchengApplication.getImageLoader().displayImage(book.mCoverUrl, holder.mImgCover, options);
        }else{
            // A recycled row drops the cover of the book it showed before.
            ShuchengApplication.getImageLoader().cancelDisplayTask(holder.mImgCover);
            holder.mImgCover.setImageResource(R.drawable.default_book);
        }

        // Icons go by precedence: an update time above 0 wins, then never-read; a book with update
        // time 5 and last-read time 0 shows the update icon. Otherwise resource 0 clears the
        // image, so a recycled row does not keep another book's icon.
        if(book.mUpdateTime>0){
            holder.mImgState.setImageResource(R.drawable.update_info_logo);
        }
        else if(book.mLastReadTime==0)
        {
            holder.mImgState.setImageResource(R.drawable.icon_frame_not_read);
        }
        else
        {
            holder.mImgState.setImageResource(0);
        }
        return convertView;
    }
    public void clear(){
        mBookList.clear();
    }
    /**
     * Same effect as clear(): the rows are dropped without a refresh.
     */
    public void onDestory(){
        mBookList.clear();
    }
    /**
     * Appends without a duplicate check or refresh; the caller must call notifyDataSetChanged.
     */
    public void add(Book book){
        mBookList.add(book);
    }
    public void add(Collection<Book> books){
        mBookList.addAll(books);
    }

    public void delete(int position){
        if(position>=0&&position<mBookList.size()){
            // The row leaves both the list and the database, where it is found by the book's id.
            Book book = mBookList.remove(position);
            if(book!=null)
                BookDao.deleteBook(mContext, book.mId);
            notifyDataSetChanged();
        }
        // This check runs even when the position was out of range, so a delete on an already empty
        // list still reports empty.
        if(mBookList.size()==0){
            mMyBookFragment.onLoadDataEmpty();
        }
    }
}
