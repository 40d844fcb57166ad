/*
 * Lays out a plain-text book file as screen lines and pages, and draws the current page on a
 * Canvas. openbook memory-maps the file, then page() walks the mapping one paragraph at a time. It
 * decodes each paragraph with mCharset, splits it into lines that fit mVisibleWidth and stores
 * them in m_lines, which also gives mPageCount. doDraw renders mCurPage's lines over a background
 * that updatePaint picks from night mode and theme. Font size, theme, night mode and each book's
 * page go through PreferenceUtil, and page, chapter and text color changes are reported to the
 * listener.
 */
package com.sellano.shucheng.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.sellano.shucheng.R;
import com.sellano.shucheng.listener.OnPageChangedListener;
import com.sellano.shucheng.model.Book;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

public class BookPageFactory {

    public static final int DEFAULT_LINE_SPAN = 12;

	private File mBookFile = null;

	private MappedByteBuffer mByteBuf = null;

	/**
	 * Size of the mapped file in bytes; every paragraph scan stops before this offset.
	 */
	private int mbyteBufLen = 0;

	/**
	 * Byte offset where the next paragraph starts; page() resets it to 0 and moves it past each
	 * paragraph it reads.
	 */
	private int mByteBufEnd = 0;

	/**
	 * Decodes paragraph bytes, and also tells readParagraphForward whether a newline is one byte
	 * or a two-byte UTF-16 unit.
	 */
	private String mCharset = "gbk";

	/**
	 * Every laid-out line of the whole book in order; page N uses indices N * mLineCount up to (N
	 * + 1) * mLineCount.
	 */
	private Vector<String> m_lines = new Vector<String>();

	private int mTextColor = 0xff562a16;

    /**
     * Drawable id used as a bitmap background, or 0 to fill with mBgColor instead.
     */
    private int mBitmapBg = 0;

	private int mBgColor = 0xffff9e85;

    private int mBgRes = 0;

	private int marginWidth = 20; // 左右与边缘的距离

	private int marginHeight = 40; // 上下与边缘的距离

	private int mWidth;

	private int mHeight;

	boolean mIsNightMode = false;

	/**
	 * Zero-based page index; the listener receives it plus one.
	 */
	int mCurPage = 0;

	int mPageCount = 0;

	private float mVisibleWidth;

	private float mVisibleHeight;

	private int mLineCount;

	/**
	 * Doubles as the line height in pixels; the glyphs are drawn smaller than this.
	 */
	public int mFontSize;

	int mTheme;

	private Context mContext;

	private Paint mPaint;

    private Paint mExtPaint;

    OnPageChangedListener mOnPageChangedListener;

    private Book mBook;

    private int mTotalChapter;

    private int mChapterIndex;

    private String mTitle;

	public BookPageFactory(Context context, int w, int h, Book book, OnPageChangedListener listener) {
		mContext = context;

		mWidth = w;

		mHeight = h;

        mBook = book;

        mOnPageChangedListener = listener;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setTextAlign(Paint.Align.LEFT);

        mExtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mExtPaint.setTextAlign(Paint.Align.LEFT);

        mFontSize = PreferenceUtil.getInstance().getIntPreference("ReadFontSize", (int) DisplayUtils.dp2px(context, 32));

        // Glyphs are drawn 12 dp smaller than mFontSize, while each line still advances by the
        // full mFontSize, so the difference becomes space between lines.
        mPaint.setTextSize(mFontSize - (int) DisplayUtils.dp2px(context, 12));

		mPaint.setColor(mTextColor);

        mExtPaint.setTextSize((int) DisplayUtils.dp2px(context, 15));

        mExtPaint.setColor(mTextColor);

		mVisibleWidth = mWidth - marginWidth * 2; // 宽度

		mVisibleHeight = mHeight - marginHeight * 2; // 高度

		// Example: a view 1920 pixels high leaves 1840 visible pixels; with mFontSize 64 that is
		// 1840 / 64 = 28.75, truncated to 28 lines per page.
		mLineCount = (int) (mVisibleHeight / mFontSize); // 可显示的行数

        mIsNightMode = PreferenceUtil.getInstance().getBooleanPreference("IsNightMode", false);

        mTheme = PreferenceUtil.getInstance().getIntPreference("ReadTheme", 0);

        // updatePaint calls the listener's onTextColor without a null check, so the listener
        // passed in must not be null.
        updatePaint();
	}

	public void openbook(String strFilePath, int begin) throws IOException {
		mBookFile = new File(strFilePath);

		long lLen = mBookFile.length();

		mbyteBufLen = (int) lLen;

		// The mapping stays valid after the file is closed.
		RandomAccessFile file = new RandomAccessFile(mBookFile, "r");
		mByteBuf = file.getChannel().map(
				FileChannel.MapMode.READ_ONLY, 0, lLen);
		file.close();

		// A negative begin keeps the previous offset.
		if (begin >= 0) {
			mByteBufEnd = begin;
		}

		mCurPage = 0;
	}



	public boolean isNightMode() {
		return mIsNightMode;
	}

	public void setIsNightMode(boolean isNightMode) {
		this.mIsNightMode = isNightMode;
        PreferenceUtil.getInstance().updatePreference("IsNightMode", mIsNightMode);
		updatePaint();
	}

	public void setTheme(int theme) {

		mTheme = theme;

		// Choosing a theme clears night mode, in memory and in the stored IsNightMode value.
		mIsNightMode = false;
        PreferenceUtil.getInstance().updatePreference("IsNightMode", mIsNightMode);

        PreferenceUtil.getInstance().updatePreference("ReadTheme", mTheme);

        updatePaint();
	}

	public int getTheme() {
		return mTheme;
	}

    void updatePaint() {
        // Reset first so that only theme 0 outside night mode ends with a bitmap background. A
        // day-mode theme outside 0 to 6 keeps the paint color, mBgRes and mBgColor from the
        // previous call.
        mBitmapBg = 0;
        if (mIsNightMode) {
            mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme_night_font));
            mBgRes = R.color.read_mainmenu_theme_night_bg;
            mBgColor = mContext.getResources().getColor(mBgRes);
        } else {
            if (mTheme == 0) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme0_font));
                mBgRes = R.color.read_mainmenu_theme0_bg;
                mBitmapBg = R.drawable.readbg_brown;
                mBgColor = mContext.getResources().getColor(mBgRes);
            } else if (mTheme == 1) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme1_font));
                mBgRes = R.color.read_mainmenu_theme1_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme1_bg);
            } else if (mTheme == 2) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme2_font));
                mBgRes = R.color.read_mainmenu_theme2_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme2_bg);
            } else if (mTheme == 3) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme3_font));
                mBgRes = R.color.read_mainmenu_theme3_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme3_bg);
            } else if (mTheme == 4) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme4_font));
                mBgRes = R.color.read_mainmenu_theme4_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme4_bg);
            } else if (mTheme == 5) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme5_font));
                mBgRes = R.color.read_mainmenu_theme5_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme5_bg);
            } else if (mTheme == 6) {
                mPaint.setColor(mContext.getResources().getColor(R.color.read_mainmenu_theme6_font));
                mBgRes = R.color.read_mainmenu_theme6_bg;
                mBgColor = mContext.getResources().getColor(R.color.read_mainmenu_theme6_bg);
            }
        }

        // The header paint always follows the body text color.
        mExtPaint.setColor(mPaint.getColor());

        mOnPageChangedListener.onTextColor(mPaint.getColor());
    }

    public int getBgRes() {
        // Returns the bitmap drawable id when there is one, otherwise the color resource id, so
        // callers may get either kind of resource.
        return mBitmapBg == 0 ? mBgRes : mBitmapBg;
    }

	/**
	 * Get the font color of the current page
	 * 
	 * @return the text color
	 */
	public int getTextColor() {
		return mPaint.getColor();
	}

    public void setTextSize(int nSize) {
        mFontSize = nSize;

        PreferenceUtil.getInstance().updatePreference("ReadFontSize", mFontSize);

        mPaint.setTextSize(nSize - (int) DisplayUtils.dp2px(mContext, 12));

        // The line count again uses the full font size as the line height.
        mLineCount = (int) (mVisibleHeight / mFontSize); // 可显示的行数

        // 按新的字体重新分页
        page();
    }

	// 从指定位置读取一个段落（含换行符）
	protected byte[] readParagraphForward(int nFromPos) {
		// Copies the bytes from nFromPos up to and including the next newline, or up to the end of
		// the buffer. Example: with bytes "ab\ncd" and nFromPos 0, it returns the 3 bytes "ab\n".
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1;

		byte byteX = 0;

		if (mCharset.equals("UTF-16LE")) {
			// UTF-16 is scanned two bytes at a time and matches the newline unit in the charset's
			// byte order; stopping one short of the end keeps the second get in range.
			while (i < mbyteBufLen - 1) {
				b0 = mByteBuf.get(i++);
				b1 = mByteBuf.get(i++);

				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (mCharset.equals("UTF-16BE")) {
			while (i < mbyteBufLen - 1) {
				b0 = mByteBuf.get(i++);
				b1 = mByteBuf.get(i++);

				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		}

		else {
			// Other charsets end a paragraph at a single 0x0A byte.
			while (i < mbyteBufLen) {// 读取段落
				byteX = mByteBuf.get(i++);

				if (byteX == 0x0A) {
					break;
				}
			}
		}
		// The length includes the newline bytes, so page() can add it to mByteBufEnd and land on
		// the next paragraph.
		int nParaSize = i - nStart;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = mByteBuf.get(nFromPos + i);
		}
		return buf;
	}

	public void prePage() {
        if (mCurPage > 0) {
            gotoPage(mCurPage - 1);
        }
    }

	public void nextPage() {
        // gotoPage clamps to mPageCount - 1, so on the last page this call keeps the same page but
        // still saves it and notifies the listener.
        if (mCurPage < mPageCount) {
            gotoPage(mCurPage + 1);
        }
    }

    public void gotoPage(int page) {
        mCurPage = page;
        if (mCurPage < 0) {
            mCurPage = 0;
        }
        // This runs after the lower clamp, so with mPageCount 0 the page ends at -1.
        if (mCurPage > mPageCount - 1) {
            mCurPage = mPageCount - 1;
        }

        savePage();

        if (null != mOnPageChangedListener) {
            mOnPageChangedListener.onNewPage(mPageCount, mCurPage + 1);
        }
    }

    private void savePage() {
        // The key template gets the book id, so each book keeps its own page.
        PreferenceUtil.getInstance().updatePreference(
                String.format(PreferenceUtil.KEY_LAST_READ_PAGE, mBook.mId), mCurPage);
    }

	// 绘制文字
	public void doDraw(Canvas c) {
        // Nothing is drawn, not even the background, until page() has produced lines.
        if (m_lines.size() > 0) {
            if (0 == mBitmapBg)
                c.drawColor(mBgColor);
            else
                c.drawBitmap(((BitmapDrawable) mContext.getResources().getDrawable(mBitmapBg)).getBitmap(), null, new Rect(0, 0, mWidth, mHeight), null);

            if (!TextUtils.isEmpty(mTitle)) {
                // The chapter index, the chapter total and the title go in the top-left corner
                // with the smaller header paint.
                c.drawText(String.format("(第%d/%d章)%s", mChapterIndex, mTotalChapter, mTitle), 5, (int) DisplayUtils.dp2px(mContext, 15) + 5, mExtPaint);
            }

            // Adding mFontSize before each line puts the first baseline at marginHeight +
            // mFontSize. Example: page 2 with 28 lines per page draws indices 56 to 83.
            int y = marginHeight;

            int nStart = mCurPage * mLineCount;
            int nEnd = (mCurPage + 1) * mLineCount;
            for (int i = nStart; i < nEnd; i++) {
                if (i >= m_lines.size())
                    break;
                y += mFontSize;
                c.drawText(m_lines.get(i), marginWidth, y, mPaint);
            }
        }
	}

	public boolean isfirstPage() {
        return mCurPage == 0;
    }

	public boolean islastPage() {
        return mCurPage == mPageCount - 1;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public float getReadPercent() {
        // Uses the zero-based page, so index 9 of 10 pages gives 0.9 and the last page never
        // reaches 1.
        return mPageCount <= 0 ? 0f : 1f * mCurPage / mPageCount;
    }

    public void page() {
		// Rebuilds every line from the start of the file, so it runs after openbook and again
		// after each font size change.
		m_lines.clear();

		mByteBufEnd = 0;

		while (mByteBufEnd < mbyteBufLen) {
			byte[] paraBuf = readParagraphForward(mByteBufEnd); // 读取一个段落

			mByteBufEnd += paraBuf.length;

			String strParagraph = "";
			try {
				// On an unsupported charset the paragraph becomes empty, but its bytes still
				// advance mByteBufEnd.
				strParagraph = new String(paraBuf, mCharset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			int nSize;
			while (strParagraph.length() > 0) {
				// With measureForwards true, breakText returns how many characters fit in
				// mVisibleWidth; that prefix becomes one line and the rest is measured again.
				nSize = mPaint
						.breakText(strParagraph, true, mVisibleWidth, null);

				m_lines.add(strParagraph.substring(0, nSize));

				strParagraph = strParagraph.substring(nSize);

			}
		}

		// Ceiling division: 57 lines at 28 per page gives 2 full pages plus 1 for the remainder,
		// so 3.
		mPageCount = m_lines.size() / mLineCount;
        if (m_lines.size() % mLineCount != 0) {
			mPageCount++;
        }

    }

    /**
     * Stores the header values that doDraw prints and reports the chapter index to the listener.
     */
    public void setTitle(int total, int index, String title) {
        mTotalChapter = total;
        mChapterIndex = index;
        mTitle = title;

        if (null != mOnPageChangedListener)
            mOnPageChangedListener.onNewChapter(index);
    }
}
