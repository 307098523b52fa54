/*
 * Builds a topic header with group name, title, author, avatar and date, and renders the topic
 * body as HTML in a WebView. getListHeaderView must be called first to inflate the view, configure
 * the WebView and attach a JavaScript bridge named "group". refreshHeader then fills the text
 * views, turns the topic content into HTML kept in mHTMLContent, and loads the bundled topic.html
 * page. Once the page loads, its initialize() function is called, and the bridge offers the page
 * that HTML, the placeholder image, the image setting, the font size and a showImage callback that
 * opens the photo pager.
 */
package com.obvinia.hxz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.activity.BrowserActivity;
import com.obvinia.hxz.activity.PhotoPagerActivity;
import com.obvinia.hxz.activity.ProfileActivity;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 豆瓣小组的头像昵称发帖时间，使用Webview展示发帖内容
 * 
 * 
 */
public class TopicContentWebview {
	/* 图片标签 */
	private static final Pattern IMG_PATTERN = Pattern.compile("<图片\\d+>");
	/* 数字 */
	private static final Pattern D_PATTERN = Pattern.compile("\\d+");
	/* 普通网址 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("(http://|https://|www\\.)([a-zA-z0-9\\.\\-%/\\?&_=\\+#:~!,'\\*\\^$]+)");
	ViewHolder holder;
	private DisplayImageOptions options;
	SessionPrefs sharePreferenceUtil;
	/**
	 * Holds photos in the order their img tags were written, so the number in an img id is also an
	 * index into this list.
	 */
	private ArrayList<Photo> mPhotos;
	Activity activity;
	/**
	 * Set by refreshHeader before the page loads, and handed to the page through getContent.
	 */
	String mHTMLContent;

	private final String TAG = "TopicContentWebview";

	public TopicContentWebview(Activity _activity) {
		activity = _activity;
		holder = new ViewHolder();
		mPhotos = new ArrayList<Photo>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.maranao)
				.showImageOnFail(R.drawable.maranao)
				.showImageForEmptyUri(R.drawable.maranao)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.build();
		sharePreferenceUtil = Application.getInstance()
				.getSessionPrefs();
	}

	/**
	 * Resource path used as the initial src of every inlined image.
	 */
	final String getLocalImage() {
		return "file:///android_res/drawable/default_image_day.png";
	}

	@SuppressLint("NewApi")
	private String getTopicContent(Topic topic) {
		String content = topic.getContent();
		StringBuilder b = new StringBuilder();
		// Text between "<图片N>" markers becomes a linkified paragraph, and each marker becomes
		// image tags. For "hi<图片1>bye" with one photo whose seq_id is "1", the result is
		// <p>hi</p>, an img with id img0, then <p>bye</p>.
		final Matcher imgMatcher = IMG_PATTERN.matcher(content);
		int index = 0;
		int start = 0;
		// mPhotos is cleared first, so calling this again holds only this topic's photos and the
		// ids keep matching their positions.
		mPhotos.clear();
		while (imgMatcher.find()) {
			AppLogger.log(TAG,"内容1：" + imgMatcher.group());
			String pic = imgMatcher.group();
			b.append(String.format("<p>%s</p>", getUrlFormatText(
					content.substring(start, imgMatcher.start()))));
			start = imgMatcher.end();
			Matcher dMatcher = D_PATTERN.matcher(pic);
			dMatcher.find();
			String piccId = dMatcher.group();

			// Every photo whose seq_id equals the marker number gets its own tag, so duplicates
			// give several images and an unmatched marker gives none. index only advances on a
			// match, which keeps the ids dense.
			for (int j = 0; j < topic.getPhotos().size(); j++) {
				Photo picture = topic.getPhotos().get(j);

				String cId = picture.getSeq_id();
				if (piccId.equals(cId)) {
					b.append(String.format(
							"<img id=\"img%d\" src=\"%s\" alt=\"%s\""
									+ " onClick=\"onClickImage(this)\""
									+ " onload=\"onLoadImage(this)\" >",
							index, getLocalImage(),
							escapeText(String.valueOf(picture.getAlt()))));
					index++;
					mPhotos.add(picture);
				}
			}
		}
		String end = content.substring(start, content.length());
		AppLogger.log(TAG,"内容2：" + end);
		b.append(String.format("<p>%s</p>", getUrlFormatText(end)));
		// The "\n\r" pair is replaced first so it becomes one <br/> rather than two.
		return b.toString().replaceAll("\n\r", "<br/>")
				.replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");
	}

	/* 把文本中的网址包成链接 */
	private String getUrlFormatText(String text) {
		final StringBuilder builder = new StringBuilder();
		final Matcher match = URL_PATTERN.matcher(text);
		int start = 0;
		int end = 0;
		while (match.find()) {
			int matchStart = match.start();
			end = match.end();
			final String url = match.group(0);
			final String html = String.format("<a href=\"%s\">%s</a>",
					escapeText(makeUrl(url, new String[] { "http://", "https://" })),
					escapeText(url));
			if (start < matchStart) {
				builder.append(escapeText(text.substring(start, matchStart)));
			}
			builder.append(html);
			start = end;
		}
		builder.append(escapeText(text.substring(end, text.length())));
		return builder.toString();
	}

	private static String escapeText(String text) {
		// Quotes are escaped along with angle brackets and ampersands, so the result can sit
		// inside the double-quoted href and alt attributes built above.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private void imageBrower(int position, ArrayList<Photo> photos) {
		Intent intent = new Intent();
		intent.setClass(activity, PhotoPagerActivity.class);
		Bundle b = new Bundle();
		// The whole list is passed with the tapped position, so the pager can move through every
		// image of the topic.
		b.putSerializable("data", photos);
		intent.putExtra("position", position);
		intent.putExtras(b);
		activity.startActivity(intent);
	}

	/* 网址不以任何给定前缀开头时，补上第一个前缀 */
	private String makeUrl(String url, String[] prefix) {
		boolean hasPrefix = false;
		for (String p : prefix) {
			if (url.regionMatches(true, 0, p, 0, p.length())) {
				hasPrefix = true;
				break;
			}
		}
		if (!hasPrefix) {
			url = new StringBuilder(prefix[0]).append(url).toString();
		}
		return url;

	}

	final void showPhotoPager(int idx) {
		imageBrower(idx, mPhotos);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public View getListHeaderView() {
		View headerView = LayoutInflater.from(activity).inflate(
				R.layout.topic_content_item, null);
		holder.group_name = (TextView) headerView.findViewById(R.id.group_name);
		holder.topic_title = (TextView) headerView.findViewById(R.id.topic_title);
		holder.user_icon = (ImageView) headerView.findViewById(R.id.user_icon);
		holder.user_name = (TextView) headerView.findViewById(R.id.user_name);
		holder.comment_date = (TextView) headerView.findViewById(R.id.comment_date);
		holder.webView = (WebView) headerView
				.findViewById(R.id.webview_content);
		holder.webView.setBackgroundColor(Color.TRANSPARENT);
		holder.webView.getSettings().setBuiltInZoomControls(false);
		// JavaScript must be on for the initialize() call and the bridge to work.
		holder.webView.getSettings().setJavaScriptEnabled(true);
		holder.webView.getSettings().setUseWideViewPort(false);
		holder.webView.getSettings().setLoadWithOverviewMode(false);
		holder.webView.getSettings().setSupportZoom(false);
		holder.webView.getSettings().setAllowFileAccess(true);
		holder.webView.addJavascriptInterface(new JsJavaInterface(),
				"group");
		holder.webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after topic.html has loaded, by which time refreshHeader has already set
				// mHTMLContent.
				holder.webView.loadUrl("javascript:initialize()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link navigation inside the WebView goes to BrowserActivity. Returning true
				// keeps the WebView itself on topic.html.
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
				return true;
			}
		});
		
		return headerView;
	}

	public void refreshHeader(final Topic topic) {
		// The holder widgets are only set in getListHeaderView, so that method must have run
		// first.
		holder.group_name.setText(topic.getGroup().getName());
		holder.topic_title.setText(topic.getTitle());
		holder.user_name.setText(topic.getAuthor().getName());
		holder.comment_date.setText(topic.getCreated());
		holder.user_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("user_id", topic.getAuthor().getUid());
				activity.startActivity(intent);
			}
		});

		ImageLoader.getInstance().displayImage(topic.getAuthor().getLarge_avatar(),
				holder.user_icon, options);
		// The HTML is built before loadUrl so that getContent returns this topic's content when
		// the page asks for it.
		mHTMLContent = getTopicContent(topic);
		holder.webView.loadUrl("file:///android_asset/topic.html");
    }

	class ViewHolder {
		TextView topic_title;
		TextView group_name;
		ImageView user_icon;
		TextView user_name;
		WebView webView;
		TextView comment_date;
	}

	/**
	 * Exposed to page script under the name "group". WebView calls these methods on its own
	 * background thread, not the UI thread.
	 */
	class JsJavaInterface {

		@JavascriptInterface
		public String getContent() {
			return mHTMLContent;
		}

		@JavascriptInterface
		public String getDefaultImage() {
			return getLocalImage();
		}

		@JavascriptInterface
		public boolean isImageOn() {
			return sharePreferenceUtil.isImageOn();
		}

		@JavascriptInterface
		@SuppressLint("DefaultLocale")
		public String getFontSize() {
			// Always a fixed size, formatted as "16.000000px".
			return String.format("%fpx", 16.0f);
		}

		@JavascriptInterface
		public void showImage(String pic) {
			// The page passes an element id such as "img3". Stripping "img" leaves 3, which opens
			// the pager at mPhotos position 3. A non-numeric remainder throws
			// NumberFormatException.
			String id = pic.replaceAll("img", "");
			showPhotoPager(Integer.valueOf(id));

		}
	}
    
}
