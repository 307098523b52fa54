/*
 * Shows a topic and its comments in a pull-to-refresh list that can only be pulled from the
 * bottom. onCreate builds the views, attaches an ad view to ad_container and requests the topic.
 * TopicLoadHandler, CommentsLoadHandler and TopicCommentRefreshListener are each given this
 * activity, so they can reach its package-private fields and its loadComments and showComments.
 * Each comment request sends startIndex with PAGE_SIZE and stores its url in commentsUrl so a
 * later pull can ask again. A saved access token goes with both requests, and an empty one is sent
 * as null.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Comments;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.utils.HttpUtils;
import com.obvinia.hxz.utils.SessionPrefs;
import com.obvinia.hxz.view.FooterView;
import com.obvinia.hxz.view.TopicContentWebview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.CommentAdapter;

/**
 * A topic with its comments: the topic fills the list header, then the comments load 20 at a time;
 * pulling up appends the next page.
 */
public class TopicCommentActivity extends Activity {

    /**
     * Page size sent with each comment request, and also the threshold showComments uses to decide
     * that the last page has arrived.
     */
    static final int PAGE_SIZE = 20;
    private ActionBar actionBar;
    Topic topic;
    TopicContentWebview topicHeader;
    String topicId;
    ProgressBar progressBar;
    TextView statusView;
    Comments comments;
    ArrayList<Comments.CommentStatuses> commentList;
    CommentAdapter commentAdapter;
    PullToRefreshListView listView;
    FooterView footerView;
    SessionPrefs adPreference;
    RelativeLayout adContainer;
    String commentsUrl;
    /**
     * Offset of the next comment page. loadComments sends it but does not advance it.
     */
    int startIndex = 0;

    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_icon);
        actionBar.setTitle(getString(R.string.hxzMain));
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);
        statusView = (TextView) findViewById(R.id.status_view);
        listView = (PullToRefreshListView) findViewById(R.id.comment_pull_refresh_list);
        listView.setVisibility(View.GONE);
        // With PULL_FROM_END, only a pull up at the bottom of the list triggers the refresh
        // listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        topicHeader = new TopicContentWebview(this);
        footerView = new FooterView(this);
        ListView commentListView = listView.getRefreshableView();
        // The topic is shown as a header above the comments, so comment rows in the inner ListView
        // sit after the header positions.
        commentListView.addHeaderView(topicHeader.getListHeaderView());
        // The footer is added as not selectable, and its no-more text stays hidden until
        // showComments reveals it.
        commentListView.addFooterView(footerView.getFooterView(), null, false);
        footerView.getHolder().getNoMore().setVisibility(View.GONE);
        commentList = new ArrayList<Comments.CommentStatuses>();
        commentAdapter = new CommentAdapter(this, commentList);
        listView.setAdapter(commentAdapter);
        listView.setOnRefreshListener(new TopicCommentRefreshListener(this));
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        AdView.setAppSid(this, "YOUR_BAIDU_APP_SID");
        AdView.setAppSec(this, "YOUR_BAIDU_APP_SEC");
        AdView adView = new AdView(this);
        // The listener gets both the activity and this AdView.
        adView.setListener(new TopicCommentAdListener(this, adView));
        // removeAllViews clears whatever the container held, so it ends up holding just this one
        // ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    private void loadTopic(String url) {
        String token = Application.getInstance().getSessionPrefs().getAccessToken();
        // Passing null instead of an empty string gives the request one single value for "no
        // token".
        HttpUtils.getWithToken(TextUtils.isEmpty(token) ? null : token, url, new TopicLoadHandler(this));
    }

    // Requests one page from startIndex; the url is kept so a pull from the bottom can ask again.
    void loadComments(String url) {
        commentsUrl = url;
        RequestParams params = new RequestParams();
        // For example, startIndex 40 with PAGE_SIZE 20 asks for comments 40 to 59.
        params.put("start", String.valueOf(startIndex));
        params.put("count", String.valueOf(PAGE_SIZE));
        String token = Application.getInstance().getSessionPrefs().getAccessToken();
        HttpUtils.getWithTokenAndParams(TextUtils.isEmpty(token) ? null : token, url, params,
                new CommentsLoadHandler(this));
    }

    // A page shorter than PAGE_SIZE is the last one, so the footer then says there is no more.
    void showComments() {
        commentAdapter.notifyDataSetChanged();
        // For example, 45 comments arrive as pages of 20, 20 and 5, and only the third page shows
        // the text. With exactly 40, the text appears only after a later pull returns an empty
        // page. A null comments value only refreshes the list.
        if (comments != null && comments.getStatuses().size() < PAGE_SIZE) {
            TextView noMore = footerView.getHolder().getNoMore();
            noMore.setText(getString(R.string.comment_no_more));
            noMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns Gson's result, or the passed-in value unchanged when parsing throws.
     */
    public Object parseJson(String json, Object result, Class<?> clazz) {
        try {
            result = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_topic_comment);
        // The "id" extra completes the topic url in the request below.
        topicId = getIntent().getStringExtra("id");
        adPreference = Application.getInstance().getSessionPrefs();
        setupActionBar();
        initViews();
        // The topic is requested first; comment paging runs through loadComments, which nothing in
        // this class calls.
        loadTopic("https://api.douban.com/v2/group/topic/" + topicId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
