package com.sellano.shucheng.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.android.pushservice.PushManager;
import com.sellano.shucheng.R;
import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.db.BookDao;
import com.sellano.shucheng.model.Book;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Utils {

	/** 书籍更新通知的ID，推送收到更新时发出，显示书架时取消 */
	public static final int UPDATE_NOTIFICATION_ID = 1001;

	/**
	 * 读取AndroidManifest中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
				return String.valueOf(ai.metaData.get(metaKey));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == type;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 写缓存文件，所在目录不存在时先创建
	 */
	public static void saveToCacheFile(File file, String content, String charset) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes(charset));
		} finally {
			out.close();
		}
	}

	public static String readFromCacheFile(File file, String charset) throws IOException {
		return readStream(new FileInputStream(file), charset);
	}

	/**
	 * 读出流中的全部文本并关闭流
	 */
	public static String readStream(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 删除文件，或目录及其中所有内容
	 */
	public static void delete(File file) {
		deleteFileInDir(file);
		file.delete();
	}

	/**
	 * 清空目录，目录本身保留
	 */
	public static void deleteFileInDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	/**
	 * 把书架上的书的ID设为推送标签，推送只报告这些书的更新
	 */
	public static void setTags(Context context) {
		try {
			List<String> ids = BookDao.loadMyBookIds(context);
			if (ids != null && ids.size() > 0) {
				PushManager.setTags(context.getApplicationContext(), ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelUpdateNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(UPDATE_NOTIFICATION_ID);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设置分享内容：书名（没有书时为应用名）和分享地址
	 */
	public static void initUmengSocial(Activity activity, UMSocialService controller, Book book) {
		String name = book != null ? book.mName : activity.getString(R.string.app_name);
		controller.setShareContent(name + " " + ShuchengApplication.getInstance().getSocialShareUrl());
	}
}
