/*
 * Binding for the main screen that looks up the toolbar, tabs, pager and search field by id once,
 * in the constructor.
 */
package app.core.common.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalberix.pkg.R;
import com.jalberix.pkg.ui.widgets.search.SearchView;

public class ActivityMainBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final SearchView searchView;
    public final FabContainerBinding fabContainer;

    public ActivityMainBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        searchView = root.findViewById(R.id.search_view);
        // The nested binding casts the fab_container view to FloatingActionMenu, so that view must
        // be of that type, or construction throws ClassCastException.
        fabContainer = new FabContainerBinding(root.findViewById(R.id.fab_container));
    }
}
