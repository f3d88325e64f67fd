/*
 * Shows three static help pages in a swipeable ViewPager, as one section of the main menu. The
 * fragment is retained across configuration changes. Each created view still gets a new
 * HelpPagerAdapter on the child fragment manager, and that adapter holds one instance of each page
 * fragment in a fixed order.
 */
package com.vellator.kameapp.activity.main.sections.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.main.MenuFragment;

public class HelpFragment extends Fragment implements MenuFragment {
    private ViewPager mPager;
    private HelpPagerAdapter mAdapter;

    /**
     * Runs once, because the retained instance survives configuration changes. Each newly created
     * pager gets its adapter in onCreateView, on the child fragment manager of that moment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The pages are children of this fragment, so their transactions go through the child
        // fragment manager; each new view gets a fresh adapter and a fresh set of page fragments.
        mAdapter = new HelpPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getMenu() {
        return R.menu.main_menu;
    }

    @Override
    public int getLabel() {
        return R.string.analytics_screen_help;
    }

    /**
     * Each page only inflates its own layout and holds no state.
     */
    public static class FirstHelpFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_first_help, container, false);
        }
    }

    public static class SecondHelpFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_second_help, container, false);
        }
    }

    public static class ThirdHelpFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_third_help, container, false);
        }
    }

    /**
     * An inner class, so each adapter is tied to the enclosing fragment instance; its page array
     * is built once per adapter, so getItem hands back the same instance for a given position.
     */
    public class HelpPagerAdapter extends FragmentStatePagerAdapter {

        private final Fragment[] mFragments = new Fragment[]{new FirstHelpFragment(),
                new SecondHelpFragment(), new ThirdHelpFragment()
        };

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to 2, in first, second, third order; getCount keeps the pager
            // within that range.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

    }
}
