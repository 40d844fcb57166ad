/*
 * Fetches book lists, book details, categories, comments, tags, catalogues and chapter text from
 * remote endpoints, and keeps each raw response as a file under the app-private "txt" directory so
 * that later calls inside a freshness window skip the network. Most loaders follow one path:
 * derive a cache file name from the request key, POST synchronously when that file is missing,
 * empty or older than cacheTtl, write the response text to disk, then read it back and hand it to
 * a JSONParseUtil parser. If parsing fails, the cache file is deleted so that the next call
 * downloads it again. IOExceptions are wrapped in ShuchengException. loadChapterContent returns a
 * file path instead of parsed data, loadJianjie ignores age, and urgeUpdate keeps no cache.
 */
package com.sellano.shucheng.net;

import android.content.Context;
import android.text.TextUtils;

import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.exception.JSONParseException;
import com.sellano.shucheng.exception.ShuchengException;
import com.sellano.shucheng.model.Book;
import com.sellano.shucheng.model.Catalog;
import com.sellano.shucheng.model.Comment;
import com.sellano.shucheng.model.Fenlei;
import com.sellano.shucheng.utils.JSONParseUtil;
import com.sellano.shucheng.utils.MD5Util;
import com.sellano.shucheng.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * All members are static and share one cache directory. Two calls that map to the same file name
 * therefore read and overwrite the same file, and nothing here coordinates concurrent callers.
 */
public class ApiClient {
    
    /**
     * Charset used to write and read every JSON cache file.
     */
    public static final String CHARSET_UTF8 = "utf-8";
    /**
     * Charset used only for chapter text, both to decode the HTTP response and to write the .txt
     * file.
     */
    public static final String CHARSET_GBK = "gbk";
    /**
     * Page size used to turn a zero-based page index into the "offset" parameter. Page 0 gives
     * offset 0 and page 3 gives offset 60.
     */
    public static final int    COUNT_PER_PAGE = 20;
    /**
     * Pattern for the list cache files, keyed only by page. Page 2 becomes "tuijian_2.json". The
     * channel value sent with the request is not part of the name.
     */
    public static final String TUIJIAN_FILE      = "tuijian_%d.json";
    public static final String REMEN_FILE        = "remen_%d.json";
    public static final String WANBEN_FILE       = "wanben_%d.json";
    public static final String ZUIXIN_FILE       = "zuixin_%d.json";
    /**
     * Name passed to getDir. Android prefixes it with "app_" and creates it inside the app's
     * private data directory, and every cache file below lives there.
     */
    public static final String CACHE_DIR           = "txt";
    public static final String CACHE_TXT_DIR       = CACHE_DIR + "/%s";//书籍内容缓存路径
    
    public static final String FENLEI_FILE         = "fenlei.json";
    /**
     * Formatted with the category id first and the page second. Category 7, page 1 gives
     * "fenlei_7_1.json".
     */
    public static final String FENLEIBOOKS_FILE    = "fenlei_%d_%d.json";
    /**
     * Catalog, detail and chapter text files all sit in a subfolder named after the book id, for
     * example "123/catalog.json", "123/book.json" and "123/45.txt".
     */
    public static final String CATALOG_FILE        = "%s/catalog.json";
    /**
     * Per-chapter cache for the web address, kept flat in the cache directory. Book 123, chapter
     * 45 gives "weburl_123_45.json".
     */
    public static final String CHAPTER_URL_FILE    = "weburl_%s_%s.json";
    /**
     * Not formatted. loadLikeBooks prepends the book id and an underscore to this name.
     */
    public static final String LIKEBOOKS_FILE      = "likebooks.json";
    public static final String HOTTAGS_FILE        = "hottags.json";
    public static final String JIANJIE_FILE        = "jianjie_%s.json";
    public static final String BOOKCOMMENTS_FILE   = "comments_%s.json";
    /**
     * Filled with MD5Util.encoding of the author name, not the raw name.
     */
    public static final String AUTHORBOOKS_FILE    = "authorbooks_%s.json";
    public static final String DETAIL_FILE         = "%s/book.json";//书籍详情缓存文件名
    public static final String TXT_FILE            = "%s/%s.txt";
    
    /**
     * 载入推荐列表
     * @param context
     * @param page
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadTuijianList(Context context, int page, long cacheTtl) throws ShuchengException {
        // The directory comes from the application singleton, not from the context argument, so
        // any caller sees the same folder.
        File tuijiandir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        File f = new File(tuijiandir, String.format(TUIJIAN_FILE, page));
        // The cache is refetched when it is absent, zero bytes, or older than cacheTtl
        // milliseconds. With cacheTtl 600000 and a file written 660000 ms ago, 660000 > 600000, so
        // it downloads again. A cacheTtl of 0 refetches as soon as any time has passed since the
        // write.
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The server pages by item offset, not page number.
            params.put("offset", String.valueOf(page * COUNT_PER_PAGE));
            // Channel value read from the app's metadata under "UMENG_CHANNEL", sent on every
            // request in this class.
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // Blocking call. The result is cast to String, and an empty or null result is handled
            // just below.
            String responeStr = (String) fh.postSync(Configs.TUIJIAN_URL, params);
            try {
                // An empty response throws before anything is written. An older cache file stays
                // on disk, but this call fails instead of falling back to it.
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                // Overwriting the file also updates its lastModified time, which restarts the TTL
                // window checked above.
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        } 
        try {
            // The data is always read back from disk, even right after a download, so fresh and
            // cached data pass through the same parse path.
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    // Removing a file that fails to parse forces a new download on the next call,
                    // whatever its age. Without this, bad data would be served until the TTL
                    // expired.
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                // Reached when the file read back is empty, for example if it was emptied after
                // the check above.
                throw new ShuchengException("Empty Data!!!");
            }
        } catch (IOException e) {
            // Read failures are wrapped so callers only handle ShuchengException.
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入热门列表
     * @param context
     * @param page
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadRemenList(Context context, int page, long cacheTtl) throws ShuchengException {
        File remendir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Same fetch, cache and parse flow as the recommended list, with its own per-page file and
        // endpoint.
        File f = new File(remendir, String.format(REMEN_FILE, page));
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Offset is page times COUNT_PER_PAGE, for example page 1 gives 20.
            params.put("offset", String.valueOf(page * COUNT_PER_PAGE));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.REMEN_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    // On a parse failure the file is deleted and the original exception is
                    // rethrown unchanged.
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Data!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入完本列表
     * @param context
     * @param page
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadWanbenList(Context context, int page, long cacheTtl) throws ShuchengException {
        File wabendir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Per-page cache for the finished-books list, for example "wanben_0.json" for the first
        // page.
        File f = new File(wabendir, String.format(WANBEN_FILE, page)); 
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) { 
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("offset", String.valueOf(page * COUNT_PER_PAGE));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // Posts to WANBEN_URL with the same offset and channel parameters as the other list
            // loaders.
            String responeStr = (String) fh.postSync(Configs.WANBEN_URL, params); 

            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Data!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入最新列表
     * @param context
     * @param page
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadZuixinList(Context context, int page, long cacheTtl) throws ShuchengException {
        File zuixindir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Per-page cache for the newest-books list.
        File f = new File(zuixindir, String.format(ZUIXIN_FILE, page));
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("offset", String.valueOf(page * COUNT_PER_PAGE));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.ZUIXIN_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                // Same empty-file case as in the list loaders above, reported with the "Empty
                // Cache!!!" message.
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入书籍详情
     * @param context
     * @param bookid
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final Book loadBookDetail(Context context, String bookid, long cacheTtl) throws ShuchengException {
        
        File bookdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // The detail file sits in the book's own subfolder, next to its catalog and chapter text.
        File detail = new File(bookdir, String.format(DETAIL_FILE, bookid)); 
        if(!detail.exists() || detail.length() == 0 || System.currentTimeMillis() - detail.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The book is identified by the "id" parameter. No offset is sent because a single
            // record is requested.
            params.put("id", bookid);
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.BOOK_DETAIL_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(detail, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(detail, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parses a single Book instead of a list.
                    Book ret = JSONParseUtil.parseBookDetail(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    // A bad detail file is removed so the next call fetches it again.
                    if(detail.exists())
                        detail.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入分类列表
     * @param context
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Fenlei> loadFenleiList(Context context, long cacheTtl) throws ShuchengException {
        File fleifile = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // One fixed file holds the whole category list, so there is no page or id in the name.
        File f = new File(fleifile, FENLEI_FILE);
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Only the channel is sent. The request has no paging.
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.FENLEI_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parsed into Fenlei entries.
                    List<Fenlei> ret = JSONParseUtil.parseFenleiList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入某分类下书籍列表
     * @param context
     * @param fleiid
     * @param page
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadFenleiBookList(Context context, int fleiid, int page, long cacheTtl) throws ShuchengException {
        File fleibooks = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Cache key combines category id and page, so each page of each category has its own file
        // and TTL.
        File f = new File(fleibooks, String.format(FENLEIBOOKS_FILE, fleiid, page));
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The category id goes in "id" and the page goes in "offset", for example id 7, page 2
            // gives offset 40.
            params.put("id", String.valueOf(fleiid));
            params.put("offset", String.valueOf(page * COUNT_PER_PAGE));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.FENLEI_BOOKS_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parsed with the same book-list parser as the ranking lists.
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 获取简介
     * @param context
     * @param bookid
     * @return
     * @throws ShuchengException
     */
    public static final String loadJianjie(Context context, String bookid) throws ShuchengException {
        File jianjiedir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // One file per book id, for example "jianjie_123.json".
        File f = new File(jianjiedir, String.format(JIANJIE_FILE, bookid)); 
        // No age check here. Once a non-empty file exists it is reused until a parse failure
        // deletes it.
        if(!f.exists() || f.length() == 0) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The id string is sent as the "id" parameter.
            params.put("id", String.valueOf(bookid));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.BOOK_JIANJIE_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parses the response into a single String rather than a model object.
                    String ret = JSONParseUtil.parseJianjie(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    
    /**
     * 获取相似书籍
     * @param context
     * @param bookid
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadLikeBooks(Context context, String bookid, long cacheTtl) throws ShuchengException {
        // Shares the common cache directory.
        File likedir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // 每本书单独缓存
        File f = new File(likedir, bookid + "_" + LIKEBOOKS_FILE); 
        // Standard TTL check for the similar-books list.
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("id", String.valueOf(bookid));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // Posts the book id to BOOK_LIKES_URL.
            String responeStr = (String) fh.postSync(Configs.BOOK_LIKES_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parsed with the shared book-list parser.
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    
    /**
     * 获取书籍的评论列表
     * @param context
     * @param bookid
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Comment> loadBookCommentList(Context context, String bookid, long cacheTtl) throws ShuchengException {
        File commentdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Comments are cached per book, for example "comments_123.json".
        File f = new File(commentdir, String.format(BOOKCOMMENTS_FILE, bookid)); 
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("id", String.valueOf(bookid));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // Posts the book id to BOOK_COMMENTS_URL.
            String responeStr = (String) fh.postSync(Configs.BOOK_COMMENTS_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parsed into Comment objects.
                    List<Comment> ret = JSONParseUtil.parseCommentList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    
    /**
     * 获取作者的书籍列表
     * @param context
     * @param authorname
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Book> loadAuthorBooks(Context context, String authorname, long cacheTtl) throws ShuchengException {
        File authorbooksdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // The file name uses MD5Util.encoding of the author name, while the raw name is what goes
        // to the server below.
        File f = new File(authorbooksdir, String.format(AUTHORBOOKS_FILE, MD5Util.encoding(authorname))); 
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The raw author name is sent as the "author" parameter.
            params.put("author", authorname);
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.AUTHOR_BOOKS_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // The response has the same shape as other book lists and uses the same
                    // parser.
                    List<Book> ret = JSONParseUtil.parseBookList(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入热门标签
     * @param context
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<String> loadHotTagList(Context context, long cacheTtl) throws ShuchengException {
        File hottagsdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Single fixed file for the hot tag list.
        File f = new File(hottagsdir, HOTTAGS_FILE);
        if(!f.exists() || f.length() == 0 || System.currentTimeMillis() - f.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // Only the channel parameter is sent.
            String responeStr = (String) fh.postSync(Configs.HOT_TAGS_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(f, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        
        try {
            String tmp = Utils.readFromCacheFile(f, CHARSET_UTF8);
            // Unlike the other loaders, an empty cache file is not an error here. ret stays null
            // and null is returned.
            List<String> ret = null;
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // A parse failure still deletes the file and rethrows.
                    ret = JSONParseUtil.parseHotTags(tmp);
                } catch (ShuchengException e) {
                    if(f.exists())
                        f.delete();
                    throw e;
                }
            } 
            return ret;
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 获取书籍目录
     * @param context
     * @param bookid
     * @param cacheTtl
     * @return
     * @throws ShuchengException
     */
    public static final List<Catalog> loadBookCatalogs(Context context, String bookid, long cacheTtl) throws ShuchengException {
        File bookdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Catalog stored as "<bookid>/catalog.json".
        File catalog = new File(bookdir, String.format(CATALOG_FILE, bookid));
        if(!catalog.exists() || catalog.length() == 0 || System.currentTimeMillis() - catalog.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Book id sent as "id".
            params.put("id", bookid);
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.BOOK_CATALOGS_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                Utils.saveToCacheFile(catalog, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        
        try {
            String tmp = Utils.readFromCacheFile(catalog, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Parsed into the chapter catalog entries.
                    List<Catalog> ret = JSONParseUtil.parseCatalogList(tmp);
                    return ret;
                } catch (JSONParseException e) {
                    if(catalog.exists())
                        catalog.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 载入章节内容，返回缓存文件路径，无内容时返回null
     */
    public static final String loadChapterContent(Context context, String bookid, String chapterid, long cacheTtl) throws ShuchengException {
        File bookdir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Chapter text is stored as "<bookid>/<chapterid>.txt", inside the book's folder.
        File chapterTxt = new File(bookdir, String.format(TXT_FILE, bookid, chapterid));
        // Stays null when a download brings back nothing.
        String ret = null;
        if(!chapterTxt.exists() || chapterTxt.length() == 0 || System.currentTimeMillis() - chapterTxt.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            // Response bytes are decoded as GBK to match the charset used to write the file below.
            fh.configCharset(CHARSET_GBK);
            AjaxParams params = new AjaxParams();
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            // A GET request whose URL is built from BOOK_TXT_URL with the book id and chapter id;
            // the channel is passed as the request parameter.
            String responeStr = (String) fh.getSync(String.format(Configs.BOOK_TXT_URL, bookid, chapterid), params);
            
            try {
                // An empty response neither throws nor touches an existing file. The method then
                // returns null even if a stale copy is on disk.
                if(!TextUtils.isEmpty(responeStr)) {
                    // Written in GBK, so readers of this path must decode it the same way.
                    Utils.saveToCacheFile(chapterTxt, responeStr, CHARSET_GBK);
                    // Returns the file path, not the text. The content is never parsed here.
                    ret = chapterTxt.getAbsolutePath();
                }
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        } else {
            // A fresh cache returns the path without reading the file.
            ret = chapterTxt.getAbsolutePath();
        }
        return ret;
    }
    
    
    /**
     * 获取章节网页地址
     */
    public static final String loadWebUrl(Context context, String bookid, String chapterid, long cacheTtl) throws ShuchengException {
        File cacheDir = ShuchengApplication.getInstance().getDir(CACHE_DIR, Context.MODE_PRIVATE);
        // Flat per-chapter file in the common cache directory.
        File chapterUrl = new File(cacheDir, String.format(CHAPTER_URL_FILE, bookid, chapterid));
        if(!chapterUrl.exists() || chapterUrl.length() == 0 || System.currentTimeMillis() - chapterUrl.lastModified() > cacheTtl) {
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Chapter id goes in "id" and book id in "bookid".
            params.put("id", String.valueOf(chapterid));
            params.put("bookid", String.valueOf(bookid));
            params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
            String responeStr = (String) fh.postSync(Configs.CHAPTER_WEBURL_URL, params); 
            try {
                if(TextUtils.isEmpty(responeStr))
                    throw new ShuchengException("Empty Data!!!");
                // Saved as UTF-8 like the other JSON caches.
                Utils.saveToCacheFile(chapterUrl, responeStr, CHARSET_UTF8);
            } catch (IOException e) {
                throw new ShuchengException(e);
            }
        }
        try {
            String tmp = Utils.readFromCacheFile(chapterUrl, CHARSET_UTF8);
            if(!TextUtils.isEmpty(tmp)) {
                try {
                    // Extracts the chapter's web address from the cached JSON.
                    String ret = JSONParseUtil.parseChapterUrl(tmp);
                    return ret;
                } catch (ShuchengException e) {
                    // A file that fails to parse is deleted so the next call downloads it again.
                    if(chapterUrl.exists())
                        chapterUrl.delete();
                    throw e;
                }
            } else {
                throw new ShuchengException("Empty Cache!!!");
            }
        } catch (IOException e) {
            throw new ShuchengException(e);
        }
    }
    
    /**
     * 催更
     */
    public static final boolean urgeUpdate(Context context, String bookid) throws ShuchengException {
        // Not cached. Every call sends a new request.
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // The book id is sent under "book", not "id" as in the loaders.
        params.put("book", bookid);
        params.put("chl", Utils.getMetaValue(ShuchengApplication.getInstance(), "UMENG_CHANNEL"));
        String responeStr = (String) fh.postSync(Configs.UPDATE_URL, params);
        // Only emptiness is checked. The response body is not parsed.
        if(TextUtils.isEmpty(responeStr)) {
            throw new ShuchengException("Empty Data!!!");
        }
        
        // Any non-empty response counts as success, so the method returns true or throws and never
        // returns false.
        return true;
    }
    
}
