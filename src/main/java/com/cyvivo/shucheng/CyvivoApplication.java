package com.cyvivo.shucheng;

import com.sellano.shucheng.ShuchengApplication;
import com.sellano.shucheng.utils.Utils;

import java.io.IOException;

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
			return Utils.readStream(getAssets().open("init_books.json"), "UTF-8");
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
