/*
 * Converts JSON response text into Book, Fenlei, Catalog and Comment models, lists of strings, or
 * single strings. Each public method parses the root object, reads one named key, and rethrows any
 * JSONException as JSONParseException. The list methods return null rather than an empty list when
 * their array is missing or empty, so callers must check for null. Fields read with opt* fall back
 * to defaults when absent, while fields read with get* make the whole call fail.
 */
package com.sellano.shucheng.utils;

import com.sellano.shucheng.exception.JSONParseException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.model.Comment;
import com.sellano.shucheng.model.Fenlei;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParseUtil {

    public static List<Book> parseBookList(String jsonText) throws JSONParseException {
        List<Book> books = null;
        try {
            JSONObject rootObj = new JSONObject(jsonText);

            JSONArray bookArray = rootObj.optJSONArray("books");
            // A missing, non-array or empty books value returns null.
            if (bookArray != null && bookArray.length() > 0) {
                books = new ArrayList<Book>();
            } else {
                return books;
            }

            for (int i = 0; i < bookArray.length(); i++) {
                // getJSONObject throws if an entry is not an object, which fails the whole list
                // through the catch below.
                Book book = parseBook(bookArray.getJSONObject(i));
                if (book != null) {
                    books.add(book);
                }
            }
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return books;
    }

    /**
     * Every field is read with opt*, so missing keys become empty strings or 0 rather than errors;
     * the category id and name go into a new nested Fenlei.
     */
    private static Book parseBook(JSONObject bookObject) {
        Book book = null;
        if (bookObject != null) {
            book = new Book();
            book.mId = bookObject.optString("id");
            book.mName = bookObject.optString("name");
            book.mAuthor = bookObject.optString("author");
            book.mJianjie = bookObject.optString("jianjie");
            book.mCoverUrl = bookObject.optString("cover");
            book.mLastChapterName = bookObject.optString("last_chapter");
            book.mState = bookObject.optInt("state");
            book.mRemen = bookObject.optInt("remen");
            book.mTuijian = bookObject.optInt("tuijian");
            book.mFenlei = new Fenlei();
            book.mFenlei.mId = bookObject.optInt("fenlei_id");
            book.mFenlei.mName = bookObject.optString("fenlei_name");
            book.mSrcSite = bookObject.optString("src_site");
            book.mGengxinTime = bookObject.optString("gengxin_time");
        }
        return book;
    }

    public static Book parseBookDetail(String jsonText) throws JSONParseException {
        Book book = null;
        try {
            JSONObject rootObj = new JSONObject(jsonText);

            // optJSONObject returns null when book is missing or not an object, and parseBook then
            // returns null, so this method can return null without throwing.
            JSONObject bookObject = rootObj.optJSONObject("book");
            book = parseBook(bookObject);

        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return book;
    }

    public static List<Fenlei> parseFenleiList(String jsonText) throws JSONParseException {
        List<Fenlei> fenleiList = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            JSONArray fenleis = jsonObject.optJSONArray("fenlei");

            // Unlike the book list, id and name use getInt and getString, so one entry missing
            // either key fails the whole list.
            if (null != fenleis && fenleis.length() > 0) {
                fenleiList = new ArrayList<Fenlei>();
                for (int i = 0; i < fenleis.length(); i++) {
                    Fenlei fenlei = new Fenlei();
                    fenlei.mId = fenleis.getJSONObject(i).getInt("id");
                    fenlei.mName = fenleis.getJSONObject(i).getString("name");

                    fenleiList.add(fenlei);
                }
            }
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return fenleiList;
    }

    public static List<Catalog> parseCatalogList(String jsonText) throws JSONParseException {
        List<Catalog> catalogList = null;
        try {
            JSONObject rootObj = new JSONObject(jsonText);

            JSONArray catalogArray = rootObj.optJSONArray("chapters");
            if (catalogArray != null && catalogArray.length() > 0) {
                catalogList = new ArrayList<Catalog>();
            } else {
                return catalogList;
            }

            for (int i = 0; i < catalogArray.length(); i++) {
                Catalog catalog = new Catalog();

                JSONObject catalogObject = catalogArray.getJSONObject(i);

                // id and chapter_title are required and throw if absent, while web_url falls back
                // to an empty string.
                catalog.mId = catalogObject.getString("id");
                catalog.mTitle = catalogObject.getString("chapter_title");
                catalog.mWebUrl = catalogObject.optString("web_url");

                catalogList.add(catalog);
            }
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return catalogList;
    }

    public static String parseJianjie(String jsonText) throws JSONParseException {
        String jianjie = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonText);

            // A missing key gives an empty string; only text that is not a JSON object throws.
            jianjie = jsonObject.optString("jianjie");
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return jianjie;
    }

    public static String parseChapterUrl(String jsonText) throws JSONParseException {
        String webUrl = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonText);

            webUrl = jsonObject.optString("web_url");
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return webUrl;
    }

    public static List<Comment> parseCommentList(String jsonText) throws JSONParseException {
        List<Comment> commentList = null;
        try {
            JSONObject rootObj = new JSONObject(jsonText);

            JSONArray commentArray = rootObj.optJSONArray("comments");
            if (commentArray != null && commentArray.length() > 0) {
                commentList = new ArrayList<Comment>();
            } else {
                return commentList;
            }

            for (int i = 0; i < commentArray.length(); i++) {
                Comment comment = new Comment();

                JSONObject commentObject = commentArray.getJSONObject(i);

                // Every comment field is optional and defaults to an empty string.
                comment.mId = commentObject.optString("id");
                comment.mUserName = commentObject.optString("user_name");
                comment.mContent = commentObject.optString("content");
                comment.mDate = commentObject.optString("date");

                commentList.add(comment);
            }
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return commentList;
    }

    public static List<String> parseHotTags(String jsonText) throws JSONParseException {
        List<String> hots = null;
        try {
            JSONObject rootObj = new JSONObject(jsonText);

            JSONArray jsonTags = rootObj.optJSONArray("tags");
            if (jsonTags != null && jsonTags.length() > 0) {
                hots = new ArrayList<String>();
            } else {
                return hots;
            }

            for (int i = 0; i < jsonTags.length(); i++) {
                // Tags are added in array order.
                hots.add(jsonTags.getString(i));
            }
        } catch (JSONException e) {
            throw new JSONParseException(e);
        }

        return hots;
    }

}
