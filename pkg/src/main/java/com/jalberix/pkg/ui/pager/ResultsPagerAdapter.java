/*
 * Pager with one list page per title, where each page knows only its tab index. A page loads its
 * tab's apps through HomePresenterImpl.loadApps and shows them with multiple choice. It registers
 * a matcher with MainActivity so search can find the tab that holds a label. On every row click it
 * sends that tab's whole checked set to the activity, which must implement PageListener.
 */
package com.jalberix.pkg.ui.pager;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;

import com.jalberix.pkg.ui.home.MainActivity;
import com.jalberix.pkg.ui.home.presenter.HomePresenterImpl;
import com.jalberix.pkg.ui.model.ClipEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultsPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    public ResultsPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        // The tab index travels in the fragment arguments, so a page recreated by the fragment
        // manager still knows its tab.
        Bundle args = new Bundle();
        args.putInt("tab", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Page count equals the number of titles, so titles also decide which tab indices exist.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public static class Page extends ListFragment {
        private List<ClipEntry> apps;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // requireArguments throws for a page built without arguments; getItem always sets
            // them.
            int tab = requireArguments().getInt("tab");
            // Loads on each view creation, so the list shows the apps installed at that moment.
            apps = HomePresenterImpl.loadApps(requireContext(), tab);
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, apps));
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ((MainActivity) requireActivity()).addTabMatcher(key -> {
                // Exact, case-sensitive label match: it scrolls to the row and returns this tab,
                // or returns -1 when no row matches. For example, "Gamma" on tab 1 returns 1, and
                // "Ga" returns -1.
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).getName().contentEquals(key)) {
                        getListView().setSelection(i);
                        return tab;
                    }
                }
                return -1;
            });
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            // Rebuilds the whole set from the list's checked states on each click, so unchecking
            // removes the entry. Keys are package names, so two apps with the same label stay
            // separate.
            Map<String, ClipEntry> checked = new HashMap<>();
            for (int i = 0; i < apps.size(); i++) {
                if (list.isItemChecked(i)) {
                    checked.put(apps.get(i).getPackageName(), apps.get(i));
                }
            }
            ((PageListener) requireActivity()).putData(requireArguments().getInt("tab"), checked);
        }
    }
}
