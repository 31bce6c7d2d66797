/*
 * Wraps the thanks dialog's root view; it exposes no child views.
 */
package app.core.common.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class DonateThanksBinding extends ViewDataBinding {
    public DonateThanksBinding(View root) {
        super(root);
    }
}
