// Stand-in for afinal's FinalHttp (net.tsz.afinal): the HTTP calls this app makes, done with HttpURLConnection.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private static final int TIMEOUT = 10000;
	private String charset = "utf-8";

	public void configCharset(String charSet) {
		charset = charSet;
	}

	/** POSTs the params form-encoded; the body as a String, or null when the request fails. */
	public Object postSync(String url, AjaxParams params) {
		try {
			return request(url, params == null ? "" : params.getParamString());
		} catch (IOException e) {
			return null;
		}
	}

	/** GETs url with the params added to its query; the body as a String, or null when the request fails. */
	public Object getSync(String url, AjaxParams params) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		try {
			return request(url, null);
		} catch (IOException e) {
			return null;
		}
	}

	/** GETs url on a background thread and answers callBack on the main thread. */
	public void get(final String url, final AjaxCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(url, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/** A GET when form is null, else a POST of form; throws on failure or a non-2xx answer. */
	private String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299)
				throw new IOException("HTTP " + code + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
