/*
 * Builds a toolbar overlay along the bottom of a caller's RelativeLayout: a row of link tabs with
 * a close cell, a search panel, and one or two collapsed opener tabs. The constructor only
 * computes sizes from the window metrics, and the views are created by addToolBar, so it must run
 * before any listener fires. The listener classes read this object's view fields and share its one
 * pair of slide animations, toggling visibility to move between the expanded row, the collapsed
 * tab and the search panel. Tap totals go into the caller's clickCounts array.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.resource.ResourceHelper;

class ToolbarLayout
{
	final Activity activity;

	/**
	 * These views are created by addToolBar and its helpers and stay null until it runs.
	 */
	RelativeLayout extensionTab;
	RelativeLayout toolBarLayout;
	RelativeLayout searchPanel;
	RelativeLayout extension2Tab;

	/**
	 * urls and imagePaths are parallel by tab index, which is also each cell's view id. Index 3 is
	 * the search url, and imageAvailable records which indexes got a cell.
	 */
	String urls[];
	String imagePaths[];
	boolean imageAvailable[];
	boolean enabled;
	/**
	 * Slot 0 counts toolbar opens, and slots 1, 2 and 4 count tab taps.
	 */
	int clickCounts[];
	/**
	 * tabCount divides toolBarWidth among the cells, so it must be non-zero. A value of 1 with a
	 * non-empty urls[3] switches the overlay to the search-panel layout.
	 */
	int tabCount;

	int windowWidth;
	int windowHeight;
	float density;

	/**
	 * These sizes are fractions of the window: a 720x1280 window gives barHeight 112, toolBarWidth
	 * 630 and closeWidth 45.
	 */
	int barHeight;
	int toolBarWidth;
	int closeWidth;
	// 拉伸系数
	float scaleX;
	/**
	 * Most images are sized by scaleX on both axes; only the extensionTab icon also uses scaleY.
	 */
	float scaleY;

	/**
	 * The tab row and the search panel share this pair. Each moves one full own width along x over
	 * 500 ms: -1 to 0 to enter, 0 to -1 to leave.
	 */
	Animation slideInAnimation;
	Animation slideOutAnimation;

	public ToolbarLayout(Activity activity, String urls[], String imagePaths[], boolean imageAvailable[],
			boolean enabled, int clickCounts[], int tabCount)
	{
		this.enabled = false;
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F,
				Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F,
				Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);

		slideInAnimation.setDuration(500L);
		slideOutAnimation.setDuration(500L);
		// The end listener gets the raw tabCount and urls arguments, because the fields are
		// assigned only below. It runs after every use of slideOutAnimation, whichever view plays
		// it.
		slideOutAnimation.setAnimationListener(new ToolBarAnimationListener(this, tabCount, urls));

		this.activity = activity;
		this.urls = urls;
		this.imagePaths = imagePaths;
		this.imageAvailable = imageAvailable;
		this.enabled = enabled;
		this.clickCounts = clickCounts;
		this.tabCount = tabCount;
		density = AdManager.getWindowDensity(activity);
		windowWidth = AdManager.getWindowWidth(activity);
		windowHeight = AdManager.getWindowHeight(activity);
		// The layout uses a 480x800 reference, so a 720x1280 window gives scaleX 1.5 and scaleY
		// 1.6.
		scaleX = (float) ((double) windowWidth / 480D);
		scaleY = (float) ((double) windowHeight / 800D);
		// 0.0875, 0.875 and 0.0625 are 70/800, 420/480 and 30/480 of the reference size.
		barHeight = (int) (0.0875F * (float) windowHeight);
		toolBarWidth = (int) (0.875F * (float) windowWidth);
		closeWidth = (int) (0.0625F * (float) windowWidth);
	}

	/**
	 * Adds the second opener tab and sets the single-tab starting state: search panel visible,
	 * with the tab row and both opener tabs hidden. It needs extension2Tab, toolBarLayout,
	 * extensionTab and searchPanel already built, so addToolBar calls it last.
	 */
	private void initExtension2Tab(RelativeLayout mainLayout, android.widget.RelativeLayout.LayoutParams layoutParams)
	{
		Logger.log("ToolBar initExtension2");
		RelativeLayout tabLayout = new RelativeLayout(activity);
		ImageView extendView = new ImageView(activity);
		Bitmap extendBmp = ConfigHelper.decodeBitmap(ConfigHelper.class.getResource("/res/__toolbar_extension2_tab"), false);
		extendView.setBackgroundDrawable(new BitmapDrawable(extendBmp));
		// The icon is square, with both sides taken from the bitmap width times scaleX.
		android.widget.RelativeLayout.LayoutParams iconLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				(int) ((float) extendBmp.getWidth() * scaleX), (int) ((float) extendBmp.getWidth() * scaleX));
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tabLayout.setBackgroundColor(0xff4d4d4d);
		tabLayout.addView(extendView, iconLayoutParams);
		android.widget.RelativeLayout.LayoutParams tabLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				closeWidth, barHeight);
		extension2Tab.addView(tabLayout, tabLayoutParams);
		mainLayout.addView(extension2Tab, layoutParams);
		extension2Tab.setVisibility(View.GONE);
		toolBarLayout.setVisibility(View.GONE);
		extensionTab.setVisibility(View.GONE);
		searchPanel.setVisibility(View.VISIBLE);
		// Slot 0 starts at 1 here as well, before any ToolBarExpandListener increment.
		clickCounts[0] = 1;
		extension2Tab.setOnClickListener(new ToolBarSearchOpenListener(this));
	}

	/**
	 * Builds the hidden search panel along the bottom edge. Its row holds a logo cell, a disabled
	 * field preset to url and a confirm button, with a close cell on the right.
	 * ToolBarItemClickListener, ToolBarSearchOpenListener and initExtension2Tab make it visible.
	 */
	private void initSearchBar(RelativeLayout mainLayout, final String url)
	{
		// The window size is read again here rather than taken from the fields; on 720x1280 the
		// row is 112 high, with a 30 left margin and a 15 right margin.
		int localWindowWidth = AdManager.getWindowWidth(activity);
		int localWindowHeight = AdManager.getWindowHeight(activity);
		android.widget.RelativeLayout.LayoutParams searchPanelParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		searchPanel = new RelativeLayout(activity);
		RelativeLayout searchContainer = new RelativeLayout(activity);
		android.widget.RelativeLayout.LayoutParams searchContainerParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (0.0875F * (float) localWindowHeight));
		searchContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchContainerParams.setMargins((int) (0.041666668F * (float) localWindowWidth), 0,
				(int) ((float) localWindowWidth * 0.020833334F), 0);
		RelativeLayout searchLogoContainer = new RelativeLayout(activity);
		ImageView searchLogoView = new ImageView(activity);
		// Ids 10000, 1000 and 1001 are targets of RIGHT_OF rules in this panel.
		// Changing one breaks the row order.
		searchLogoContainer.setId(10000);
		Bitmap searchLogoBitmap = ConfigHelper.decodeBitmap(ResourceHelper.getResource("__toolbar_search_logo"), false);
		searchLogoView.setBackgroundDrawable(new BitmapDrawable(searchLogoBitmap));
		searchLogoContainer.setBackgroundColor(Color.WHITE);
		android.widget.RelativeLayout.LayoutParams searchLogoLayout = new android.widget.RelativeLayout.LayoutParams(
				(int) ((float) searchLogoBitmap.getWidth() * scaleX),
				(int) ((float) searchLogoBitmap.getHeight() * scaleX));
		searchLogoLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		searchLogoContainer.addView(searchLogoView, searchLogoLayout);
		android.widget.RelativeLayout.LayoutParams searchLogoContainerParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (0.083333336F * (float) localWindowWidth), (int) (0.083333336F * (float) localWindowWidth));
		searchLogoContainerParams.setMargins(0, 0, (int) ((float) localWindowWidth * 0.004166667F), 0);
		searchLogoContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchContainer.addView(searchLogoContainer, searchLogoContainerParams);
		EditText searchInputView = new EditText(activity);
		searchInputView.setPadding((int) ((float) localWindowWidth * 0.010416667F), (int) ((float) localWindowWidth * 0.0020833334F), 0, 0);
		searchInputView.setId(1000);
		searchInputView.setText(url);
		// Being disabled, the field keeps showing the url passed in and cannot be edited.
		searchInputView.setEnabled(false);
		// The field is 0.5625 of the window width, 405 by 60 on a 720-wide window.
		android.widget.RelativeLayout.LayoutParams searchInputLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (0.5625F * (float) localWindowWidth), (int) (0.083333336F * (float) localWindowWidth));
		searchInputLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10000);
		searchInputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchInputView.setBackgroundColor(Color.WHITE);
		searchContainer.addView(searchInputView, searchInputLayoutParams);
		searchContainer.setId(1001);
		searchPanel.addView(searchContainer, searchContainerParams);
		RelativeLayout searchConfirm = new RelativeLayout(activity);
		android.widget.RelativeLayout.LayoutParams searchConfirmParams = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (0.0875F * (float) localWindowHeight));
		searchConfirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The confirm button sits right of the whole search row (id 1001), not right of the field
		// inside it.
		searchConfirmParams.addRule(RelativeLayout.RIGHT_OF, 1001);
		TextView searchConfirmBtn = new TextView(activity);
		searchConfirmBtn.setPadding(3, (int) ((float) localWindowWidth * 0.010416667F), 0, 3);
		searchConfirmBtn.setBackgroundColor(0xffeeeeee);
		searchConfirmBtn.setText("百度一下");
		// ToolBarSearchListener receives the same url the field shows.
		searchConfirmBtn.setOnClickListener(new ToolBarSearchListener(this, url));
		android.widget.RelativeLayout.LayoutParams searchConfirmBtnLayout = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (0.083333336F * (float) localWindowWidth));
		searchConfirmBtnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		searchConfirm.addView(searchConfirmBtn, searchConfirmBtnLayout);
		searchPanel.addView(searchConfirm, searchConfirmParams);
		// The panel is added to mainLayout after the tab row, so it draws over the row where they
		// overlap.
		mainLayout.addView(searchPanel, searchPanelParams);
		searchPanel.setBackgroundColor(0xff292929);
		searchPanel.setVisibility(View.GONE);
		ImageView closeView = new ImageView(activity);
		RelativeLayout closeContainer = new RelativeLayout(activity);
		// This close cell uses ToolBarHideListener, which hides only the panel; the tab row's
		// close cell uses ToolBarCloseListener instead.
		closeContainer.setOnClickListener(new ToolBarHideListener(this));
		Bitmap closeBitmap = ConfigHelper.decodeBitmap(ResourceHelper.getResource("__toolbar_close2_tab"), false);
		BitmapDrawable closeDrawable = new BitmapDrawable(closeBitmap);
		// Alpha 175 of 255 draws the close icon partly transparent over the grey cell.
		closeDrawable.setAlpha(175);
		closeView.setBackgroundDrawable(closeDrawable);
		android.widget.RelativeLayout.LayoutParams closeLayout = new android.widget.RelativeLayout.LayoutParams(
				(int) ((float) closeBitmap.getWidth() * scaleX), (int) ((float) closeBitmap.getWidth() * scaleX));
		closeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeContainer.addView(closeView, closeLayout);
		closeContainer.setBackgroundColor(0xff4d4d4d);
		android.widget.RelativeLayout.LayoutParams closeLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (0.0625F * (float) localWindowWidth), (int) (0.0875F * (float) localWindowHeight));
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchPanel.addView(closeContainer, closeLayoutParams);
	}

	/**
	 * Adds the collapsed opener tab, the tab row, the search panel and the close cell, in that
	 * order. ALIGN_PARENT_BOTTOM pins the tab row and opener to the bottom of mainLayout.
	 */
	public void addToolBar(RelativeLayout mainLayout)
	{
		// The opener tabs and the tab row all use these params, so each sits on the bottom edge at
		// the left, the RelativeLayout default.
		android.widget.RelativeLayout.LayoutParams toolBarParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		extensionTab = new RelativeLayout(activity);
		extension2Tab = new RelativeLayout(activity);
		toolBarLayout = new RelativeLayout(activity);
		toolBarLayout.setId(999);
		ToolBarItemClickListener clickListener = new ToolBarItemClickListener(this);
		ImageView imageIconView = new ImageView(activity);
		Bitmap imageIconBitmap = ConfigHelper.decodeBitmap(ConfigHelper.class.getResource("/res/__toolbar_extension_tab"), false);
		BitmapDrawable imageIconDrawable = new BitmapDrawable(imageIconBitmap);
		imageIconView.setBackgroundDrawable(imageIconDrawable);
		// The extensionTab icon is the one image scaled by scaleX in width and scaleY in height.
		android.widget.RelativeLayout.LayoutParams imageIconParams = new android.widget.RelativeLayout.LayoutParams(
				(int) ((float) imageIconBitmap.getWidth() * scaleX),
				(int) ((float) imageIconBitmap.getHeight() * scaleY));
		extensionTab.addView(imageIconView, imageIconParams);
		mainLayout.addView(extensionTab, toolBarParams);
		extensionTab.setVisibility(View.GONE);
		// Slot 0 starts at 1, and each ToolBarExpandListener tap adds one.
		clickCounts[0] = 1;
		extensionTab.setOnClickListener(new ToolBarExpandListener(this));
		int previousIconId = 0;
		// Each index with both a url and an image path gets a cell; imagePaths and imageAvailable
		// must be at least as long as urls. For urls {"", "a", "b", "", "c"} with matching paths,
		// cells 1, 2 and 4 are built and imageAvailable becomes {false, true, true, false, true}.
		for (int icon = 0; icon < urls.length; icon++)
			if (!"".equals(urls[icon]) && !"".equals(imagePaths[icon]))
			{
				RelativeLayout iconContainer = new RelativeLayout(activity);
				ImageView iconView = new ImageView(activity);
				imageAvailable[icon] = true;
				Bitmap iconBitmap = ConfigHelper.decodeBitmap(ConfigHelper.class.getResource(imagePaths[icon]), false);
				BitmapDrawable iconDrawable = new BitmapDrawable(iconBitmap);
				Logger.log((new StringBuilder()).append("addToolBar 图片logo大小:").append(iconBitmap.getWidth()).append(" ").append(iconBitmap.getHeight())
						.toString());
				iconView.setBackgroundDrawable(iconDrawable);
				android.widget.RelativeLayout.LayoutParams iconLayoutParams = new android.widget.RelativeLayout.LayoutParams(
						(int) ((float) iconBitmap.getWidth() * scaleX),
						(int) ((float) iconBitmap.getHeight() * scaleX));
				iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				iconContainer.addView(iconView, iconLayoutParams);
				// ToolBarItemClickListener reads this id to pick the url and the action.
				iconContainer.setId(icon);
				iconContainer.setOnClickListener(clickListener);
				Logger.log((new StringBuilder()).append("addToolBar screenWidth:").append(windowWidth).append("  screenHeight:")
						.append(windowHeight).toString());
				Logger.log((new StringBuilder()).append("addToolBar tabCnts:").append(tabCount).append("  单个tabWidth:")
						.append(toolBarWidth / tabCount).append(" barH:").append(barHeight).append(" clsWidth:")
						.append(closeWidth).toString());
				// Each cell takes an integer share of toolBarWidth: tabCount 3 on a 720-wide
				// window gives 630 / 3 = 210 wide and 112 high.
				android.widget.RelativeLayout.LayoutParams toolBarItemLayoutParams = new android.widget.RelativeLayout.LayoutParams(
						toolBarWidth / tabCount, barHeight);
				// Cells chain left to right, each RIGHT_OF the previous cell's id, and a previous
				// id of 0 adds no rule. In the example above, cell 1 starts at the left edge, cell
				// 2 goes right of 1, and cell 4 right of 2.
				if (previousIconId > 0)
					toolBarItemLayoutParams.addRule(RelativeLayout.RIGHT_OF, previousIconId);
				// The top margin is a 240th of the window width, 3 px on a 720-wide window.
				toolBarItemLayoutParams.setMargins(0, (int) ((float) windowWidth * 0.004166667F), 0, 0);
				Logger.log((new StringBuilder()).append("AppActivity").append(iconContainer.getId()).append(",imgPath:")
						.append(imagePaths[icon]).append(",leftImgId").append(previousIconId).toString());
				iconContainer.setBackgroundColor(0xff292929);
				toolBarLayout.addView(iconContainer, toolBarItemLayoutParams);
				previousIconId = icon;
			}
			else
			{
				imageAvailable[icon] = false;
			}

		toolBarLayout.setBackgroundColor(0xff292929);
		mainLayout.addView(toolBarLayout, toolBarParams);
		// The search panel must exist before initExtension2Tab runs below, and urls must have an
		// index 3, even if it is empty.
		initSearchBar(mainLayout, urls[3]);
		ImageView imageIconCloseView = new ImageView(activity);
		RelativeLayout imageIconCloseContainer = new RelativeLayout(activity);
		imageIconCloseContainer.setOnClickListener(new ToolBarCloseListener(this));
		Bitmap imageIconCloseBitmap = ConfigHelper.decodeBitmap(ResourceHelper.getResource("__toolbar_close_tab"), false);
		BitmapDrawable imageIconCloseDrawable = new BitmapDrawable(imageIconCloseBitmap);
		imageIconCloseDrawable.setAlpha(175);
		imageIconCloseView.setBackgroundDrawable(imageIconCloseDrawable);
		int localWindowWidth = AdManager.getWindowWidth(activity);
		int localWindowHeight = AdManager.getWindowHeight(activity);
		// The close icon size follows the smaller window side against an 800 reference, with a 16
		// px floor. A 40-wide bitmap on 720x1280 gives 720 * 40 / 800 = 36, while a 10-wide one
		// gives 9, raised to 16. Multiplying first means integer division truncates only once.
		int minWidth = localWindowWidth <= localWindowHeight ? localWindowWidth : localWindowHeight;
		int imageCloseWidth = minWidth * imageIconCloseBitmap.getWidth() / 800;
		if (imageCloseWidth < 16)
			imageCloseWidth = 16;
		Logger.logValues(new Object[] { "toolBar closeWidth is:", Integer.valueOf(imageCloseWidth) });
		android.widget.RelativeLayout.LayoutParams imageIconCloseParams = new android.widget.RelativeLayout.LayoutParams(
				imageCloseWidth, imageCloseWidth);
		imageIconCloseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageIconCloseContainer.addView(imageIconCloseView, imageIconCloseParams);
		imageIconCloseContainer.setBackgroundColor(0xff4d4d4d);
		// The close cell is 0.0625 of the window width and bar-high, pinned to the row's right
		// edge.
		android.widget.RelativeLayout.LayoutParams imageIconCloseContainerParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (0.0625F * (float) windowWidth), barHeight);
		imageIconCloseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toolBarLayout.addView(imageIconCloseContainer, imageIconCloseContainerParams);
		// With one tab and a search url, initExtension2Tab sets the search-panel starting state.
		// Otherwise the tab row stays visible while the opener tab and the search panel stay
		// hidden.
		if (tabCount == 1 && !"".equals(urls[3]))
			initExtension2Tab(mainLayout, toolBarParams);
	}

}
