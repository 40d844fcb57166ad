/*
 * Shows recommended books as rows with a cover, a name and a button whose action depends on
 * whether the book is already on the user's shelf, as reported by the owning BookDetailFragment's
 * id set. Covers load through the application's shared image loader only on Wi-Fi, or on mobile
 * data when the ShowBookCover preference is on. Tapping the button either opens the book in
 * ReadActivity or saves it with BookDao. Saving also records its id in the fragment, flips the
 * button and logs an Umeng analytics event. Books arrive in batches that skip duplicates and
 * refresh the list once.
 */
package com.sellano.shucheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ReadActivity;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.fragment.BookDetailFragment;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.utils.PreferenceUtil;
import com.sellano.shucheng.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LikeAdapter extends BaseAdapter {
    List<Book> mLikeBookList = new ArrayList<Book>();
    Context mContext;
    BookDetailFragment mBookDetailFragment;
    private DisplayImageOptions options;
    public LikeAdapter(Context context, BookDetailFragment bookDetailFragment){
        mContext = context;
        mBookDetailFragment = bookDetailFragment;
        // The default cover stands in while loading, for an empty URL and on failure; loaded
        // images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_book)
                .showImageForEmptyUri(R.drawable.default_book)
                .showImageOnFail(R.drawable.default_book)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public int getCount() {
        return mLikeBookList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikeBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.like_list_item, null);
            ImageView imgCover = (ImageView)convertView.findViewById(R.id.img_bookcover);
            TextView txtName = (TextView)convertView.findViewById(R.id.txt_bookname);
            Button btnOperation = (Button)convertView.findViewById(R.id.btn_operation);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImgCover = imgCover;
            viewHolder.mTxtName = txtName;
            viewHolder.mBtnOperation = btnOperation;
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.mTxtName.setText(mLikeBookList.get(position).mName);
        //WiFi下，或移动网络且设置了显示封面时，加载封面
        if(Utils.isWifiConnected(mContext)||(Utils.isMobileConnected(mContext)&&PreferenceUtil.getInstance().getBooleanPreference("ShowBookCover", false))){
            ShuchengApplication.getImageLoader().displayImage(mLikeBookList.get(position).mCoverUrl, viewHolder.mImgCover, options);
        }else{
            // A recycled row drops the cover of the book it showed before.
            ShuchengApplication.getImageLoader().cancelDisplayTask(viewHolder.mImgCover);
            viewHolder.mImgCover.setImageResource(R.drawable.default_book);
        }

        final Book book = mLikeBookList.get(position);
        // The id set can be null, and then the row is treated as not yet on the shelf.
        if(mBookDetailFragment.getMyBookIds()!=null&&mBookDetailFragment.getMyBookIds().contains(book.mId))
        {
            viewHolder.mBtnOperation.setBackgroundResource(R.drawable.new_card_update_btn_bg);
            viewHolder.mBtnOperation.setText(R.string.open_for_read);
        }
        else
        {
            viewHolder.mBtnOperation.setBackgroundResource(R.drawable.new_card_install_btn_bg);
            viewHolder.mBtnOperation.setText(R.string.add_to_bookself);
        }
        // A new listener is set on each bind, replacing the one a recycled row had, so a click
        // always acts on the book captured for this position.
        viewHolder.mBtnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shelf is checked again at click time because the id set can change after
                // binding, for example once this very button has added the book.
                if(mBookDetailFragment.getMyBookIds()!=null&&mBookDetailFragment.getMyBookIds().contains(book.mId))
                {
                    Intent intent = new Intent(mContext, ReadActivity.class);
                    intent.putExtra("book", book);
                    mContext.startActivity(intent);
                }
                else
                {
                    // Saving the book, recording its id and restyling the pressed button let a
                    // second tap on the same row open the reader without rebinding.
                    BookDao.addBook(mContext, book);
                    mBookDetailFragment.addMyBookId(book.mId);
                    ((Button)v).setBackgroundResource(R.drawable.new_card_update_btn_bg);
                    ((Button)v).setText(R.string.open_for_read);
                    Utils.setTags(mContext);
                    Toast.makeText(mContext, R.string.add_to_bookself_hint, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", book.mName);
                    // The event carries the book name under the key "name".
                    MobclickAgent.onEvent(mContext, "add2bookshelf", map);
                }
            }
        });
        return convertView;
    }
    /**
     * Package-private single add with no refresh; duplicates are skipped using the element's
     * equals.
     */
    void add(Book book){
        if(!mLikeBookList.contains(book)){
            mLikeBookList.add(book);
        }
    }
    public void add(Collection<Book> books){
        for(Book book:books){
            add(book);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the cover, name and button of an inflated row in its tag.
     */
    class ViewHolder{
        ImageView mImgCover;
        TextView mTxtName;
        Button mBtnOperation;
    }
}
