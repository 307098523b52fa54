/*
 * Shows the groups a user has joined in a pull-to-refresh list. onCreate picks the user id and
 * builds the request URL. onCreateView inflates the layout with the list hidden and the progress
 * bar shown. onActivityCreated then attaches a GroupGridAdapter over groupList and starts the
 * first load. loadGroups sends the start offset with a fixed page size and hands the reply to a
 * GroupsResponseHandler, and pulling from the end repeats the same request through
 * GroupListRefreshListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;
import com.obvinia.hxz.model.Groups;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.HttpUtils;

import java.util.ArrayList;

public class MyGroupFragment extends Fragment {
    private final String tag = "MyGroupFragment";
    PullToRefreshListView listView;
    ProgressBar progressBar;
    TextView emptyText;
    ArrayList<Group> groupList;
    GroupGridAdapter adapter;
    /**
     * Set once in onCreate and reused by every load and refresh.
     */
    String url;
    Groups groups;
    /**
     * The offset sent as the start parameter of each request.
     */
    int start;
    protected boolean loading = false, hasMore = true;
    private String userId;
    GroupsLoadListener listener;

    public MyGroupFragment() {
    }

    /**
     * Reads the current value of start at call time, so each call requests the page at whatever
     * offset start holds then.
     */
    final void loadGroups(String url) {
        RequestParams params = new RequestParams();
        params.put("start", start);
        // The page size is sent as the string 30, while start goes as an int.
        params.put("count", "30");
        HttpUtils.getWithParams(url, params, new GroupsResponseHandler(this));
    }

    // Returns the given object unchanged when the response cannot be parsed.
    public Object parseJson(String response, Object result, Class<?> cls) {
        try {
            // Gson returns null for a null response without throwing, so null can come back even
            // when parsing did not fail.
            result = new Gson().fromJson(response, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps groupList itself, so groups added to that list appear once the adapter
        // is notified.
        adapter = new GroupGridAdapter(getActivity(), groupList);
        listView.setAdapter(adapter);
        // The first load starts only after the list view and the adapter exist.
        loadGroups(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log(tag, "onCreateFragment");
        // Created before any view exists so the adapter is never built over a null list.
        groupList = new ArrayList<>();
        // The signed-in user's groups; with no session, the built-in account's.
        userId = Application.getInstance().getSessionPrefs().getUserId();
        if (TextUtils.isEmpty(userId))
            userId = "12345678";
        // Built once per fragment creation; a later sign-in leaves it unchanged until the fragment
        // is created again.
        url = "https://api.douban.com/v2/group/people/" + userId + "/joined_groups";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.log(tag, "onCreateView");
        // Inflated with a null parent.
        View root = inflater.inflate(R.layout.fragment_my_groups, null);
        listView = (PullToRefreshListView)root.findViewById(R.id.fragment_my_group_group_listView);
        // Only pulling from the bottom is enabled, which is the one mode GroupListRefreshListener
        // acts on.
        listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setVisibility(View.GONE);
        listView.setOnRefreshListener(new GroupListRefreshListener(this));
        progressBar = (ProgressBar) root.findViewById(R.id.fragment_my_group_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        emptyText = (TextView) root.findViewById(R.id.fragment_my_empty_tip);
        return root;
    }
}
