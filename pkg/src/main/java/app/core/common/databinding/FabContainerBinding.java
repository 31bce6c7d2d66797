/*
 * Binding whose root view is itself the floating action menu; the three action buttons are found
 * by id inside it.
 */
package app.core.common.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.github.clans.fab.FloatingActionButton;
import com.jalberix.pkg.R;
import com.jalberix.pkg.ui.widgets.FloatingActionMenu;

public class FabContainerBinding extends ViewDataBinding {
    public final FloatingActionMenu fabMenu;
    public final FloatingActionButton fabFeedback;
    public final FloatingActionButton fabComment;
    public final FloatingActionButton fabDonate;

    public FabContainerBinding(View root) {
        super(root);
        // The root is cast rather than looked up, so passing any view other than a
        // FloatingActionMenu throws ClassCastException.
        fabMenu = (FloatingActionMenu) root;
        fabFeedback = root.findViewById(R.id.fab_feedback);
        fabComment = root.findViewById(R.id.fab_comment);
        fabDonate = root.findViewById(R.id.fab_donate);
    }
}
