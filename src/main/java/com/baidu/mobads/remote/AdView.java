/*
 * A RelativeLayout that hosts an AdContainer filling its whole area and decides when the ad may
 * really show or hide. The constructor takes the ad size and id from its arguments or XML
 * attributes, then derives the type and preload flags from them. Unless the view animates in, it
 * registers itself in a static map keyed by weak references to its Context, and a second
 * registration for the same Context throws. setVisibility asks getSpamReason first and may refuse
 * the change, then drives onWindowVisibilityChanged itself, which tells the container the ad was
 * shown or hidden and stops sensors on hide.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.CryptoHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.SdkInfo;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.turnplate.TurnplateIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdView extends RelativeLayout {
	/**
	 * Ad kind codes, compared against both the type field and adSize; some of them change which
	 * code the other field ends up holding.
	 */
	protected static final int AD_TYPE_MEANINGLESS = -1;
	protected static final int BANNER_ADS = 0;
	protected static final int ICONS_ADS = 5;
	protected static final int INTERSTITIAL_GAME_ADS = 6;
	protected static final int INTERSTITIAL_LAUNCH_ADS = 8;
	protected static final int INTERSTITIAL_OTHER_ADS = 10;
	protected static final int INTERSTITIAL_READER_ADS = 7;
	protected static final int INTERSTITIAL_REFRESH_ADS = 9;
	protected static final int SQUARE_ADS = 1;
	protected static final int VIDEO_Inter_ADS = 2;
	protected static final int VIDEO_PAUSE_ADS = 3;
	protected static final int VIDEO_SWITCH_ADS = 4;
	protected static final int WALL_ADS = 11;
	/**
	 * Both sides are weak references, so neither the Context nor the AdView is kept alive by this
	 * map; entries whose referent is gone stay until removeStaleInstances or getInstance drops
	 * them.
	 */
	private static Map<WeakReference<Context>, WeakReference<AdView>> instances = new HashMap<WeakReference<Context>, WeakReference<AdView>>();
	/**
	 * Empty until buildReportUrl fills it, and reused unchanged after that.
	 */
	static String reportUrl = "";
	private static List<AnimationSet> animationSets = new ArrayList<AnimationSet>();
	/**
	 * When null, getProxyLoader falls back to the parent of this class's own loader.
	 */
	private static ClassLoader proxyLoader = null;
	private static String packageName = "com.baidu.mobads";

	public static void setAppSec(String appSec) {
		AdManager.setAppSec(appSec);
	}

	public static void setAppSid(String appSid) {
		AdManager.setAppId(appSid);
	}

	public static void setPackageName(String packageNameIn) {
		Logger.debug(new Object[] { ">>>setPackageName setted, package=",
				packageNameIn });
		packageName = packageNameIn;
	}

	public static void setProxyLoader(ClassLoader loader) {
		Logger.debug(">>>setProxyLoader setted");
		proxyLoader = loader;
	}

	protected int color;
	long createTime = System.currentTimeMillis();
	protected int adSize = 0;
	protected String adId = "";
	protected boolean isPreLoad = false;
	public int iconAdResId = 0;
	public int iconAdCloseId = 0;
	protected int type = BANNER_ADS;
	private AdContainer adContainer;
	boolean animateShow = false;

	boolean slideFromLeft = false;
	private boolean stopped;
	protected boolean colorSeted = false;

	private Lite lite;
	/**
	 * -1 means no visibility has been applied yet; getSpamReason's "firstInvisible" check and
	 * getVisibility both depend on this starting value.
	 */
	private int lastVisibility = -1;
	private int windowVisibility = INVISIBLE;

	/**
	 * setVisibility sets this to false before calling onWindowVisibilityChanged itself, so that
	 * call does not overwrite windowVisibility; it goes back to true at the end of that handler.
	 */
	private boolean visibilityByOs = true; // workaround to set an flag to
											// sign onWindowVisibilityChanged entry

	public AdView(Context context, AttributeSet attrs, boolean autoLoad,
			int adSize) {
		// Uses animateShow false, no category, and type 0 (BANNER_ADS).
		this(context, attrs, autoLoad, false, null, adSize, "", 0);
	}

	public AdView(Context context, AttributeSet attrs, boolean autoLoad,
			int adSize, String adId) {
		this(context, attrs, autoLoad, false, null, adSize, adId, 0);
	}

	protected AdView(Context context, AttributeSet attrs, boolean autoLoad,
			boolean animateShow, String category, int adSize, String adId,
			int type) {
		super(context, attrs);
		this.type = type;
		Logger.debug("AdView.constructor");
		if (type == ICONS_ADS) {
			isPreLoad = true;
		}
		createTime = System.currentTimeMillis();

		this.adSize = adSize;
		if (adId != null) {
			this.adId = adId;
		}
		// -2 forces preload and animation and is turned into the VIDEO_Inter_ADS size, and XML
		// attributes are not read. The assignment changes the parameter, so registration below is
		// skipped; the field only takes the value at the interstitial branch, which size 2 does
		// not reach.
		if (-2 == adSize) {
			isPreLoad = true;
			animateShow = true;
			this.adSize = VIDEO_Inter_ADS;
		} else if (attrs != null) {
			Logger.debug("AdView.attributeset=" + attrs
					+ "  attributeset.getIdAttribute=" + attrs.getIdAttribute());
			// Custom attributes are looked up in the namespace built from the host app's own
			// package name.
			String namespace = "http://schemas.android.com/apk/res/"
					+ context.getPackageName();
			try {
				// The -1 default marks a missing attribute, so the size given as an argument is
				// kept.
				int v = attrs.getAttributeUnsignedIntValue(namespace, "adSize",
						-1);
				Logger.debug(new Object[] { "AdView adSize from xml:", v });
				if (v != -1) {
					this.adSize = v;
				}
			} catch (Exception e) {
				Logger.debug(e);
			}
			try {
				String ad = attrs.getAttributeValue(namespace, "adId");
				Logger.debug(new Object[] { "AdView adId from xml:", ad });
				if (ad != null) {
					this.adId = ad;
				}
			} catch (Exception e) {
				Logger.debug(e);
			}

		}
		// For the four interstitial sizes (6, 7, 9, 10), type becomes VIDEO_SWITCH_ADS and the
		// animateShow argument is copied into the field; for every other size the field stays
		// false.
		if (isInterstitialSdkView()) {
			this.type = VIDEO_SWITCH_ADS;
			this.isPreLoad = true;
			this.animateShow = animateShow;
		}
		// An adSize equal to 5, whether from the argument or from XML, switches type to
		// VIDEO_Inter_ADS.
		if (this.adSize == ICONS_ADS) {
			this.type = VIDEO_Inter_ADS;
			this.isPreLoad = true;
		}
		AdManager.checkSdk(context);
		// adContainer is still null here, so the overriding setVisibility only logs and then
		// returns.
		setVisibility(INVISIBLE);
		this.adContainer = new AdContainer(context, autoLoad, category, this);
		DownloaderManager.startDownload(context);
		// Views that animate in, such as those made by createSquare, are not registered and so do
		// not count toward the one-view-per-Context rule.
		if (!animateShow)
			registerInstance(context, true);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		getAdContainer().setLayoutParams(layoutParams);
		addView(getAdContainer());
	}

	/**
	 * interstitialMode is passed through as the type; the view loads on its own, animates in, and
	 * has size SQUARE_ADS.
	 */
	static AdView createSquare(Context context, String category,
			int interstitialMode) {
		return new AdView(context, null, true, true, category, SQUARE_ADS,
				"", interstitialMode);
	}

	/**
	 * Removes entries whose Context or AdView has been collected, and also every entry for the
	 * given Context; removal goes through the iterator so the map is not changed under the loop.
	 */
	static void removeStaleInstances(Context context) {

		Iterator<WeakReference<Context>> iterator = instances.keySet()
				.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				return;
			}
			WeakReference<Context> key = iterator.next();
			WeakReference<AdView> value = instances.get(key);
			if (key.get() == null || value.get() == null || key.get() == context) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only registers when register is true. A second AdView for the same context then throws
	 * SecurityException.
	 */
	private void registerInstance(Context context, boolean register) {
		// Permissions are checked even when register is false.
		AdManager.checkPermissions(context);
		if (register) {
			boolean exist = false;
			Iterator<WeakReference<Context>> iterator = instances.keySet()
					.iterator();
			Logger.debug("instances:" + instances.size());
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}
				WeakReference<Context> key = iterator.next();

				// Identity comparison; an entry whose Context was collected returns null and never
				// matches.
				if (key.get() == context) {
					exist = true;
					break;
				}
			}
			if (exist) {
				throw new SecurityException(
						"More than one AdView instance in an activity!");
			}
			instances.put(new WeakReference<Context>(context),
					new WeakReference<AdView>(this));
		}
	}

	/**
	 * The URL is built only on the first call, so later calls return it unchanged even if the
	 * context or key differs. key appears as "true" or "false" in the ap parameter, and the device
	 * id is passed through CryptoHelper.encode before it is added.
	 */
	static String buildReportUrl(Context context, boolean key) {
		if (reportUrl.equals("")) {
			reportUrl = "http://ads-logs.example/dz.zb";
			reportUrl += "?type=25&";
			reportUrl += "&appsid=" + AdManager.getAppId(context);
			reportUrl += "&pack=" + AdManager.getAppPackage(context);
			reportUrl += "&sn="
					+ CryptoHelper.encode(AdManager.getDeviceId(context));
			reportUrl += "&v=android_" + SdkInfo.wrapperVersion;
			reportUrl += "&activity=" + context.getClass().getName();
			reportUrl += "&ap=" + key;
		}
		return reportUrl;
	}

	private boolean isStopped() {
		return this.stopped;
	}

	private SensorHelper getSensorHelper() {
		return getAdContainer().getController().getSensorHelper();
	}

	/**
	 * A linear scan that drops stale entries as it meets them. It returns null when no live entry
	 * has this exact Context, and an exception on one entry is logged while the scan goes on.
	 */
	public static AdView getInstance(Context context) {
		AdView adView = null;
		Iterator<WeakReference<Context>> it = instances.keySet().iterator();
		while (true) {
			if (!it.hasNext())
				break;
			try {
				WeakReference<Context> contextWeakReference = it.next();
				AdView view = instances.get(contextWeakReference).get();
				if ((contextWeakReference.get() == null) || (view == null)) {
					it.remove();
					continue;
				}
				if (contextWeakReference.get() == context) {
					adView = view;
					break;
				}
			} catch (Exception e) {
				Logger.debug(e);
			}
		}
		return adView;
	}

	public static boolean getLogable() {
		// Compares the string "0" with "1", so this returns false.
		return String.valueOf(0).equals("1");
	}

	public static ClassLoader getProxyLoader() {
		if (proxyLoader == null)
			return AdView.class.getClassLoader().getParent();
		return proxyLoader;
	}

	public static String getProxyPackName() {
		return packageName;
	}

	/**
	 * Empty values are ignored, so a previously set app id or secret is kept when the config
	 * leaves them out.
	 */
	public static void onPreLoad(Context context,
			JSONObject config) {
		Logger.debug(new StringBuilder().append("Remote.AdView.onPreLoad ")
				.append(config).toString());
		if (config != null) {
			String appSid = config.optString("appSid", "");
			String appSec = config.optString("appSec", "");
			if (appSid != null && !appSid.equals("")) {
				AdManager.setAppId(appSid);
			}
			if (appSec != null && !appSec.equals("")) {
				AdManager.setAppSec(appSec);
			}
			config.optInt("loadTimes");
		}
	}

	/**
	 * If view is not an AdView, the cast throws, the outer catch logs it and nothing is removed.
	 * Otherwise only the first entry matching both the Context and the view is detached from its
	 * parent and then dropped.
	 */
	public static void removeInstance(Context context,
			Object view) {
		Iterator<WeakReference<Context>> it = instances.keySet().iterator();
		try {
			AdView target = (AdView) view;
			while (it.hasNext()) {
				try {
					WeakReference<Context> contextWeakReference = it.next();
					AdView adView = instances.get(contextWeakReference).get();
					if ((contextWeakReference.get() == context)
							&& (adView == target)) {
						if (target.getParent() != null)
							((ViewGroup) target.getParent())
									.removeView(target);
						it.remove();
						break;
					}
				} catch (Exception e) {
					Logger.debug(e);
				}
			}

		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	void resetContainer() {
		getAdContainer().reset();
	}

	/**
	 * Each call starts a new thread running a LoadTask for this view.
	 */
	void loadInBackground(String url) {
		new Thread(new LoadTask(this, url)).start();
	}

	void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Returns the first matching reason in a fixed order, or "false" when none applies; any
	 * exception also yields "false". setVisibility treats "firstInvisible" differently from the
	 * other reasons, so changing this order changes which changes get refused.
	 */
	String getSpamReason() {
		Logger.debug("AdView.hasSpam =>");
		try {
			if (isStopped()) {
				return "stopped";
			}
			if ((this.adContainer != null)
					&& (this.adContainer.isProxied())
					&& (this.windowVisibility == android.view.View.GONE)) {
				return "remoteGone";
			}
			if (isSplashSdkView()) {
				if (getWindowVisibility() != android.view.View.VISIBLE) {
					return "remoteGone";
				}
				// A splash view must be at least 100 by 100 pixels.
				if ((getHeight() < 100) || (getWidth() < 100)) {
					Logger.warn("SplashAd Rect is too small");
					return "tooSmall";
				}
			}

			// The parent is cast to RelativeLayout; any other parent type throws, and the outer
			// catch turns that into "false".
			if ((this.adContainer != null)
					&& (getParent() != null)
					&& (this.adContainer.isProxied())
					&& (((RelativeLayout) getParent()).getVisibility() == android.view.View.INVISIBLE)
					&& (this.lastVisibility == -1)) {
				return "firstInvisible";
			}
			if ((this.adContainer != null)
					&& (getParent() != null)
					&& (this.adContainer.isProxied())
					&& (this.lastVisibility == android.view.View.VISIBLE)
					&& (((RelativeLayout) getParent()).getVisibility() == android.view.View.INVISIBLE)) {
				return "proxyInvisible";
			}
			// Tests the view's centre against the window. For example, with a window 1080 wide, a
			// view at x=1000 that is 200 wide has its centre at 1100, which is >= 1080, so the
			// result is "outsideWindow"; a centre exactly on 0 also counts as outside.
			if (this.adContainer != null) {
				int[] location = new int[2];
				getLocationOnScreen(location);
				int window_width = AdManager.getWindowWidth(this.adContainer
						.getContext());
				int window_height = AdManager.getWindowHeight(this.adContainer
						.getContext());
				int ad_center_x = location[0] + getWidth() / 2;
				int ad_center_y = location[1] + getHeight() / 2;
				if ((ad_center_x <= 0) || (ad_center_x >= window_width)
						|| (ad_center_y <= 0) || (ad_center_y >= window_height))
					return "outsideWindow";
			}
			if (this.adContainer != null) {
				try {
					// isScreenOn is called through reflection; if that fails, the failure is
					// logged and this check is skipped.
					PowerManager powerManager = (PowerManager) this.adContainer
							.getContext().getSystemService(Context.POWER_SERVICE);
					if (!((Boolean) powerManager.getClass()
							.getMethod("isScreenOn")
							.invoke(powerManager, new Object[0]))
							.booleanValue())
						return "screenOff";
				} catch (Exception e) {
					Logger.debug(e);
				}
			}
			return "false";
		} catch (Exception e) {
			Logger.debug(e);
		}
		return "false";
	}

	public void destroy() {
	}

	public AdContainer getAdContainer() {
		return this.adContainer;
	}

	public AdViewListener getListener() {
		return this.adContainer.getListener();
	}

	public Lite getLite() {
		return this.lite;
	}

	/**
	 * Returns lastVisibility rather than the value View itself stores, so it is -1 until a change
	 * has been applied.
	 */
	public int getVisibility() {
		return this.lastVisibility;
	}

	protected boolean isBannerSdkView() {
		return (this.adSize == BANNER_ADS) || (SQUARE_ADS == this.adSize);
	}

	protected boolean isInterstitialSdkView() {
		return (INTERSTITIAL_GAME_ADS == this.adSize)
				|| (INTERSTITIAL_READER_ADS == this.adSize)
				|| (INTERSTITIAL_REFRESH_ADS == this.adSize) || (INTERSTITIAL_OTHER_ADS == this.adSize);
	}

	protected boolean isSplashSdkView() {
		return INTERSTITIAL_LAUNCH_ADS == this.adSize;
	}

	protected boolean isVideoOrInterstitialSdkView() {
		// Covers the three video sizes and all five interstitial sizes, including the launch size
		// 8 that isInterstitialSdkView leaves out.
		return (VIDEO_Inter_ADS == this.adSize) || (VIDEO_PAUSE_ADS == this.adSize)
				|| (VIDEO_SWITCH_ADS == this.adSize) || (INTERSTITIAL_GAME_ADS == this.adSize)
				|| (INTERSTITIAL_READER_ADS == this.adSize) || (INTERSTITIAL_LAUNCH_ADS == this.adSize)
				|| (INTERSTITIAL_REFRESH_ADS == this.adSize) || (INTERSTITIAL_OTHER_ADS == this.adSize);
	}

	protected boolean isVideoSdkView() {
		return (VIDEO_Inter_ADS == this.adSize) || (VIDEO_PAUSE_ADS == this.adSize)
				|| (VIDEO_SWITCH_ADS == this.adSize);
	}

	protected boolean isWallSdkView() {
		return WALL_ADS == this.adSize;
	}

	protected void onDetachedFromWindow() {
		Logger.debug("AdView.onDetachedFromWindow");
		getAdContainer().onDetached();
		// Video views also clear the registry entries for their own Context when detached.
		if (isVideoSdkView()) {
			removeStaleInstances(getContext());
		}
		super.onDetachedFromWindow();
	}

	public void onLPFinish(String url) {
		this.adContainer.onLPFinish(url);
	}

	protected void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Logger.debug("remote.AdView.onLayout", changed, left, top,
				right, bottom);
		// Checks type, not adSize; an interstitial size may have moved type away from BANNER_ADS.
		if (this.type == BANNER_ADS) {
			TurnplateIcon.getInstance(getContext()).calRePositionMore(this);
		}
	}

	public void onVideoPlayEnd(String url) {
		this.adContainer.onVideoPlayEnd(url);
	}

	/**
	 * windowVisibility is recorded only for calls that come from the system. A VISIBLE change
	 * before the container has loaded is dropped entirely: super is not called and lastVisibility
	 * stays as it was.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		if (this.visibilityByOs) {
			Logger.debug("AdView.onWindowVisibilityChanged changedByOS="
					+ this.visibilityByOs + " v=" + visibility);
			this.windowVisibility = visibility;
		}
		if ((visibility != VISIBLE) || ((getAdContainer() != null)
				&& (getAdContainer().isLoaded()))) {
			super.onWindowVisibilityChanged(visibility);
			this.lastVisibility = visibility;
			Object[] logArgs = new Object[2];
			logArgs[0] = "AdView.onWindowVisibilityChanged";
			logArgs[1] = String.format(
					"visibility: %s dim(%d, %d)",
					new Object[] { Integer.valueOf(visibility),
							Integer.valueOf(getWidth()),
							Integer.valueOf(getHeight()) });
			Logger.debug(logArgs);
			if (!isVideoSdkView()) {
				try {
					// A null parent or one that is not a ViewGroup throws, and the exception is
					// only logged.
					ViewGroup parent = (ViewGroup) getParent();
					parent.setBackgroundColor(Color.TRANSPARENT);
					Logger.debug(new StringBuilder()
							.append("AdView getParent:")
							.append(parent).toString());
				} catch (Exception e) {
					Logger.debug(new StringBuilder()
							.append("AdView getParent Exception:").append(e)
							.toString());
				}
			}
			SensorHelper sensorHelper = getSensorHelper();
			if (visibility == VISIBLE) {

				if (getAdContainer() != null) {
					Logger.debug(this + " visible-----------------");
					getAdContainer().onShown();
				}
				if (this.type == BANNER_ADS) {
					TurnplateIcon.getInstance(getContext())
							.showAgainForJC(getContext());
				}

			} else {
				// On hide, every sensor listener in the helper is stopped, the shared ConfigHelper
				// dialog is dismissed, and the container is told the ad was hidden.
				if (sensorHelper != null) {
					sensorHelper.stopAccelerometer();
					sensorHelper.stopGyroscope();
					sensorHelper.stopMagneticField();
					sensorHelper.stopOrientation();
					sensorHelper.stopLight();
					sensorHelper.stopProximity();
					sensorHelper.stopPressure();
					sensorHelper.stopGravity();
					sensorHelper.stopLinearAcceleration();
					sensorHelper.stopRotationVector();
					sensorHelper.stopTemperature();
				}
				if (ConfigHelper.dialog != null) {
					ConfigHelper.dialog.dismiss();
				}
				if (getAdContainer() != null) {
					Logger.debug(this + " invisible-----------------");
					getAdContainer().onHidden();
				}
				if (this.type == BANNER_ADS) {
					TurnplateIcon.getInstance(getContext()).hideForJC(
							getContext());
				}
			}
			this.visibilityByOs = true;
		}
	}

	/**
	 * Showing turns preload off and not showing turns it on; the container is reset either way.
	 */
	public void prepareForInterstitial(boolean show) {
		if (show)
			this.isPreLoad = false;
		else
			this.isPreLoad = true;
		resetContainer();
	}

	/**
	 * Alpha changes are ignored.
	 */
	public void setAlpha(float alpha) {
		Logger.debug(new Object[] { "AdView.setAlpha", "override, do nothing" });
	}

	/**
	 * Video views keep the color in color and colorSeted instead of applying it; setRealBackColor
	 * applies a color directly.
	 */
	public void setBackgroundColor(int color) {
		Logger.debug(new Object[] { "AdView.setBackgroundColor", Integer.valueOf(color) });
		if (!isVideoSdkView()) {
			super.setBackgroundColor(color);
			return;
		}
		this.colorSeted = true;
		this.color = color;
	}

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		Logger.debug("AdView.setLayoutParams",
				Integer.valueOf(layoutParams.width),
				Integer.valueOf(layoutParams.height),
				Integer.valueOf(getWidth()), Integer.valueOf(getHeight()));
		// Banners get size limits. With density 2 on a 1080x1920 screen, a width of 0 or less
		// (including MATCH_PARENT and WRAP_CONTENT) becomes 1080 and a width of 300 is raised to
		// 400; a height of 0 or less becomes 0.15*1080=162 and a height of 50 is raised to 60. The
		// caller's layoutParams object is changed in place.
		if (this.adSize == BANNER_ADS) {
			int width = layoutParams.width;
			int height = layoutParams.height;

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			float density = dm.density;
			Logger.debug("AdView.setLayoutParams",
					screenWidth, screenHeight, density);
			if (width <= 0) {
				width = Math.min(screenWidth, screenHeight);
			} else if (width > 0 && width < (200 * density)) {
				width = (int) (200 * density);
			}
			if (height <= 0) {
				height = (int) (0.15f * Math.min(screenWidth, screenHeight));
			} else if (height > 0 && height < (30 * density)) {
				height = (int) (30 * density);
			}
			layoutParams.width = width;
			layoutParams.height = height;
			Logger.debug("AdView.setLayoutParams adapter", layoutParams.width,
					layoutParams.height);
		}
		super.setLayoutParams(layoutParams);
	}

	public void setListener(Handler.Callback callback) {
		getAdContainer().setListener(callback);
	}

	public void setLite(Lite lite) {
		this.lite = lite;
	}

	protected void setRealBackColor(int color) {
		Logger.debug(new Object[] { "AdView.setBackColor",
				Integer.valueOf(color) });
		super.setBackgroundColor(color);
	}

	public void setVisibility(int visibility) {
		Logger.debug(new Object[] { "AdView.setVisibility",
				new StringBuilder().append("visibility:").append(visibility)
						.toString() });
		// Changes are ignored until the container exists and has loaded.
		if ((getAdContainer() == null) || (!getAdContainer().isLoaded())) {
			return;
		}
		String spamReason = getSpamReason();
		// Showing is refused for every reason except "firstInvisible".
		if ((visibility == VISIBLE) && (!spamReason.equals("false"))
				&& (!spamReason.equals("firstInvisible")))
			return;
		// Hiding is refused for "proxyInvisible", "outsideWindow", "screenOff" and
		// "firstInvisible"; it goes ahead for "false" and for the other reasons.
		if ((INVISIBLE == visibility) && (spamReason.equals("proxyInvisible"))) {
			Logger.debug("AdView.setVisibility this.v=" + getVisibility()
					+ " proxy.v=" + 4);
			return;
		}
		if ((INVISIBLE == visibility) && (spamReason.equals("outsideWindow"))) {
			Logger.debug("AdView.hasSpam outside of window");
			return;
		}
		if ((INVISIBLE == visibility) && (spamReason.equals("screenOff"))) {
			Logger.debug("AdView.hasSpam outside of window");
			return;
		}
		if ((INVISIBLE == visibility) && (spamReason.equals("firstInvisible"))) {
			Logger.debug("AdView.hasSpam first invisible");
			return;
		}

		super.setVisibility(visibility);
		this.lastVisibility = visibility;
		Logger.debug("AdView.setVisibility to=" + this.lastVisibility);
		// Clearing this flag keeps the direct call below from recording windowVisibility.
		this.visibilityByOs = false;
		onWindowVisibilityChanged(visibility);

		// Only interstitial views that are being shown continue to take focus and animate.
		if ((!isInterstitialSdkView()) || (visibility != VISIBLE))
			return;

		getAdContainer().requestFocus();
		// Slides in horizontally over 200 ms. From the left it starts one full right edge away;
		// otherwise, with a window 1080 wide and left 40, it starts 1040 pixels to the right and
		// moves to 0.
		if (this.animateShow) {
			Animation animation = null;
			if (this.slideFromLeft)
				animation = new TranslateAnimation(
						-getRight(), 0.0F, 0.0F, 0.0F);
			else {
				int window_width = AdManager.getWindowWidth(getContext());
				animation = new TranslateAnimation(window_width
						- getLeft(), 0.0F, 0.0F, 0.0F);
			}
			animation.setDuration(200L);
			animation
					.setInterpolator(new AccelerateInterpolator(1.0F));
			startAnimation(animation);
		}

	}

}
