/*
 * Receives the HTTP reply for MyGroupFragment's joined-groups request. On success it decodes the
 * body as UTF-8 and starts a new GroupsLoadListener with the text. On failure it logs any body,
 * hides the progress bar and shows the empty text.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obvinia.hxz.utils.AppLogger;

class GroupsResponseHandler extends AsyncHttpResponseHandler{

	final MyGroupFragment fragment;
	GroupsResponseHandler(MyGroupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			String res = new String(responseBody,"UTF-8");
			AppLogger.debug("MyGroupFragment", "getAllJoinedList="+res);
			// A cancelled AsyncTask skips onPostExecute, so an older response cannot append its
			// groups after this newer one.
			if(fragment.listener!=null){
				fragment.listener.cancel(true);
			}
			fragment.listener = new GroupsLoadListener(fragment,res);
			fragment.listener.execute(new Integer[]{0});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(responseBody!=null){
			try {
				AppLogger.error("MyGroupFragment","失败！"+ new String(responseBody,"UTF-8")); 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		fragment.progressBar.setVisibility(View.GONE);
		fragment.emptyText.setVisibility(View.VISIBLE);
		// The pull ends too, so a later one can load again.
		fragment.listView.onRefreshComplete();
	}

}
