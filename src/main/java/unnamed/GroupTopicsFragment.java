package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.model.Topics;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.CommonUtils;
import com.obvinia.hxz.utils.HttpUtils;

import java.util.ArrayList;

/**
 * Shows one group's topics in a pull-to-refresh list. Pulling down reloads from offset 0, and
 * pulling up fetches the next 20.
 */
public class GroupTopicsFragment extends Fragment {
	private final String logTag = "RecentTopicFragment";
	// Topics保存一个小组发表的所有的Topics
	Topics topics;
	// 布局组件
	ProgressBar progressBar;
	TextView emptyView;
	PullToRefreshListView listView;
	// 自定义新的Listview的适配器
	TopicAdapter adapter;
	TopicsParseTask topicsTask;
	// 标志位
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	boolean isLoadingMore = false;
	// 小组Id，用于获取小组的主题
	String groupId;
	// 获取小组主题条目的开始值，加载更多时每次往后加20条。
	int start = 0;

	// 此方法用在上拉加载更多的时候应该添加在小集合的元素，在大的集合中去除已经存在的元素。
	final ArrayList<Topic> removeDuplicates(ArrayList<Topic> src,
			ArrayList<Topic> topics) {
		// Removes from topics, in place, every entry whose id matches one in src,
		// ignoring case. src is not changed and the same topics list is returned. Ids in
		// topics must be non-null.
		for (int i = 0; i < src.size(); i++) {
			for (int j = 0; j < topics.size(); j++) {
				if (topics.get(j).getId().equalsIgnoreCase(
						src.get(i).getId())) {
					// Steps back, so the entry moved into slot j is checked too.
					topics.remove(j--);
				}
			}
		}
		return topics;
	}

	// 过滤掉豆瓣的图片标签（＜图片URL＞）
	void stripImageTags(ArrayList<Topic> topics) {
		for (int i = 0; i < topics.size(); i++) {
			// The stripped text replaces the original content, and a copy without whitespace is
			// stored in del_content.
			String del_content = CommonUtils.removeSegments(topics.get(i)
					.getContent(), "<图片", ">");
			topics.get(i).setContent(del_content);
			topics.get(i).setDel_content(
					CommonUtils.removeWhitespace(del_content));
		}
	}

	// 解析json，失败时返回传入的对象
	public Object parseJson(String result, Object obj, Class<?> cls) {
		// Any parse error is swallowed and the caller gets back its own obj, so a bad response
		// keeps the previous value, which may still be null.
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(result, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	// 从start开始请求20条主题
	void requestTopics(String url) {
		RequestParams params = new RequestParams();
		// start is read at call time, so callers must set or reset it before calling.
		params.put("start", String.valueOf(start));
		params.put("count", "20");
		HttpUtils.getWithParams(url, params,
				new TopicsResponseHandler(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化adapter
		adapter = new TopicAdapter(this.getActivity());
		// 绑定adapter到列表
		listView.setAdapter(adapter);
		// 首次进入请求数据，参数如start=0,count=20
		requestTopics("https://api.douban.com/v2/group/" + groupId + "/topics");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.info("MyGroupFragment", "onCreateFragment");
		groupId = "haixiuzu";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppLogger.info("MyGroupFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_group_page2, null);
		// 加载首次进程条和隐藏Listview
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		emptyView = (TextView) view.findViewById(R.id.emptyTextView);
		listView = (PullToRefreshListView) view.findViewById(R.id.group_page_listview);
		// The list stays hidden until the first parse result arrives, and the progress bar covers
		// that time.
		listView.setVisibility(View.GONE);
		// 设置加载模式BOTH,为两个模式,可以向下也可以上拉，多种可选。
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新监听器监听器，刷新的时候才会执行逻辑。
		listView.setOnRefreshListener(new RefreshListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new helper is built on each resume. It gets copies of pauseOnScroll and pauseOnFling as they
		// are now, so later changes to those fields do not reach it.
		initListView();
	}

	// 设置pullToRefresh下拉刷新逻辑
	private void initListView() {
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				pauseOnScroll, pauseOnFling);
		listView.setOnScrollListener(listener);
	}
}
