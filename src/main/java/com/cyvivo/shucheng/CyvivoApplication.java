package com.cyvivo.shucheng;

import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本站的书城：站点地址来自AndroidManifest的meta-data "site_base_url"
 */
public class CyvivoApplication extends ShuchengApplication {

	@Override
	public String getMogoId() {
		return "cyvivo_mogo";
	}

	@Override
	public String getSiteBaseUrl() {
		return Utils.getMetaValue(this, "site_base_url");
	}

	@Override
	public String getSocialShareUrl() {
		return getSiteBaseUrl();
	}

	@Override
	public boolean isVerifyMode() {
		return false;
	}

	@Override
	public String getInitBooksJson() {
		try {
			InputStream in = getAssets().open("init_books.json");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getSiteSlogan() {
		return "更多好书尽在<a href=\"" + getSiteBaseUrl() + "\">书城</a>";
	}

	@Override
	public String[] getWXKeyInfo() {
		return new String[] { "cyvivo_wx_appid", "cyvivo_wx_secret" };
	}

	@Override
	public String getWXAppName() {
		return "书城";
	}

	@Override
	public int getNotificationIcon() {
		return R.drawable.icon;
	}
}
