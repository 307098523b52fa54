/*
 * Supplies a pager with exactly two pages. Page 0 builds a GroupTopicsFragment and page 1 a
 * MyGroupFragment, and each receives an integer type argument in its bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Fragment currentFragment;
    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle args = new Bundle();
        // Type 0 goes to the topics page and type 13 to the groups page; getCount limits requests
        // to these two cases.
        switch (i) {
            case 0:
                args.putInt("type", 0);
                currentFragment = Fragment.instantiate(context, GroupTopicsFragment.class.getName(), args);
                break;
            case 1:
                args.putInt("type", 13);
                currentFragment = Fragment.instantiate(context, MyGroupFragment.class.getName(), args);
                break;
        }
        return currentFragment;
    }
}
