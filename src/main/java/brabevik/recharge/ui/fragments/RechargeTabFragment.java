/*
 * Hosts four recharge tabs over a ViewPager whose pages come from TabPagerAdapter. A "position"
 * argument from the home grid picks the first page. Two listeners keep tabs and pages in step:
 * swipes select tabs and tab taps turn pages.
 */
package brabevik.recharge.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brabevik.recharge.R;
import brabevik.recharge.adapters.TabPagerAdapter;
import brabevik.recharge.app.FragmentParent;

public class RechargeTabFragment extends FragmentParent {
    private View rootView;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), getString(R.string.recharge_bill));
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mobile)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.dth)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.postpaid)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.eb)));

        // The page count is taken from the tab count, so every tab must be added above this line.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping a page selects the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // For example, HomeFragment passes grid position 0, 1 or 2 for non-distributors, which
        // opens the page at that index. Without arguments the pager stays on page 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("position")) {
                int position = bundle.getInt("position");
                viewPager.setCurrentItem(position);
            }
        }
        // Tapping a tab turns to its page. This is registered after the first page is set, so
        // choosing the starting page does not go through it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


}
