/*
 * Handles the HTTP reply for a topics page requested by GroupTopicsFragment.requestTopics. A
 * success decodes the body as UTF-8 and hands it to a new TopicsParseTask. A failure logs any
 * body, then updates the views according to whether the request was a load-more, a first load or a
 * refresh.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

class TopicsResponseHandler extends AsyncHttpResponseHandler {
	
	final GroupTopicsFragment fragment;
	
	TopicsResponseHandler(GroupTopicsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		AppLogger.debug("RecentTopicFragment", "Code=" + statusCode);
		try {
			String res = new String(responseBody, "UTF-8");
			AppLogger.debug("RecentTopicFragment", "Topics=" + res);
			// A cancelled AsyncTask skips onPostExecute, so only the newest response reaches the
			// list.
			if (fragment.topicsTask != null) {
				fragment.topicsTask.cancel(true);
			}
			fragment.topicsTask = new TopicsParseTask(fragment,res);
			fragment.topicsTask.execute(new Integer[]{0});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			try {
				AppLogger.error("RecentTopicFragment", "失败！" + new String(responseBody, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// RefreshListener advanced start by 20 before this request, so the step is taken back. For
		// example, 40 becomes 20, and the next pull from the bottom asks for 40 again. The check
		// keeps start from going below 0.
		if(fragment.isLoadingMore){
			if(fragment.start>=20){
				fragment.start -= 20;
			}
			fragment.emptyView.setVisibility(View.GONE);
			fragment.listView.onRefreshComplete();
			ToastUtils.showToast(fragment.getActivity(), "获取数据失败");
		}else{
			// 第一次进入,没有数据,则隐藏listview,加载失败
			if (fragment.adapter.getTopics() == null || fragment.adapter.getTopics().size() <= 0) {
				fragment.listView.setVisibility(View.GONE);
				fragment.emptyView.setVisibility(View.VISIBLE);
			} else {
				// A refresh over existing topics keeps them on screen and only reports the
				// failure.
				fragment.listView.onRefreshComplete();
				ToastUtils.showToast(fragment.getActivity(), "获取数据失败");
			}
		}
		// The progress bar is hidden on every failure path.
		fragment.progressBar.setVisibility(View.GONE);
	}
	
}
