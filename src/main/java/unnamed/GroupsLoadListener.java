/*
 * Parses a joined-groups JSON response off the main thread and appends the parsed groups to
 * MyGroupFragment's list. doInBackground stores the result in fragment.groups and returns its
 * text. onPostExecute then updates the list and hides the progress and empty views.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.obvinia.hxz.model.Groups;

public class GroupsLoadListener extends AsyncTask<Object, Object, Object> {
	
    final MyGroupFragment fragment;
	private String json;
	
	public GroupsLoadListener(MyGroupFragment fragment, String json){
		this.fragment = fragment;
		this.json = json;
	}

    @Override
    protected void onPreExecute() {
    }
    
 
	protected String parseGroups(Integer... params) {
    	// If parsing fails, parseJson hands back an empty Groups, so no earlier page is added again.
    	fragment.groups = (Groups) fragment.parseJson(json, new Groups(), Groups.class);
		return fragment.groups.toString();
    }
     
    protected void showGroups(String result){
    	//执行后台任务后，进入主线程，在这里可以做UI操作
    	if(result!=null){
    		if(fragment.groups.getGroups()!=null&&fragment.groups.getGroups().size()>0){
    			// Paging moves by 30 only when the page held groups, so an empty page leaves start
    			// unchanged.
    			fragment.start += 30;
    			fragment.groupList.addAll(fragment.groups.getGroups());
    		}
    		// The views are reset even when nothing was added, so a pull always ends.
    		fragment.adapter.notifyDataSetChanged();
    		fragment.progressBar.setVisibility(View.GONE);
    		fragment.emptyText.setVisibility(View.GONE);
    		fragment.listView.onRefreshComplete();
    		fragment.listView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	protected Object doInBackground(Object... arg0) {
		return parseGroups((Integer[]) arg0);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showGroups((String) result);
	}
   
	
}
