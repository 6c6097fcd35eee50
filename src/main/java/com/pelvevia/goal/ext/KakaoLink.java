package com.pelvevia.goal.ext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Builds the kakaolink:// intent that hands a message and a link to the messenger app.
 */
public class KakaoLink {
	private final Context context;
	private final Intent intent;

	public KakaoLink(Context context, String url, String appId, String appVersion, String message,
			String encoding) throws UnsupportedEncodingException {
		this.context = context;
		String uri = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVersion, encoding);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/**
	 * Whether an installed app handles the link.
	 */
	public boolean isAvailable() {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		return intent;
	}
}
