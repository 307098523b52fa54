/*
 * Parses a topics response into fragment.topics and strips image tags off the main thread, then
 * fills the adapter on the main thread. TopicsResponseHandler starts it. isLoadingMore decides
 * whether new topics are appended or replace the list.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.obvinia.hxz.model.Topics;

/*
 * 异步解析json，加载更多时按id去掉重复的条目
 */
public class TopicsParseTask extends
		AsyncTask<Object, Object, Object> {
	
	final GroupTopicsFragment fragment;
	
	private String json;

	public TopicsParseTask(GroupTopicsFragment fragment,String json) {
		this.fragment = fragment;
		this.json = json;
	}

	protected String parseTopics(Integer... params) {
		// On a parse failure parseJson returns the current fragment.topics, so the previous page
		// is reused. When loading more, removeDuplicates then drops all of it.
		fragment.topics = (Topics) fragment.parseJson(json,
				fragment.topics, Topics.class);
		fragment.stripImageTags(fragment.topics.getTopics());
		return null;
	}

	protected void showTopics(String result) {
		// 执行后台任务后，进入主线程，在这里可以做UI操作
		// 数据为空（首次进入显示）或者是上拉加载更多时触发下面的任务。
		if (fragment.adapter.getTopics() == null) {
			fragment.adapter.setTopics(fragment.topics.getTopics());
		} else if (fragment.isLoadingMore) {
			// New entries whose id already appears in the adapter are dropped first, for example a
			// topic that shifted into the next page of 20.
			fragment.adapter.getTopics().addAll(
					fragment.removeDuplicates(fragment.adapter.getTopics(),
							fragment.topics.getTopics()));
		}else{
			fragment.adapter.setTopics(fragment.topics.getTopics());
		}
		// 进度条消失
		fragment.progressBar.setVisibility(View.GONE);
		fragment.adapter.notifyDataSetChanged();
		// 显示list,停止刷新列表
		fragment.listView.setVisibility(View.VISIBLE);
		fragment.listView.onRefreshComplete();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return parseTopics((Integer[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showTopics((String) result);
	}

	@Override
	protected void onPreExecute() {
	}

}
