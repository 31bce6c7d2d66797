/*
 * Looks up the donate dialog's two buttons by id once, in the constructor; an id that is absent
 * from the layout leaves its field null.
 */
package app.core.common.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.jalberix.pkg.R;

public class DonateDialogBinding extends ViewDataBinding {
    public final Button btnDonate;
    public final Button btnClose;

    public DonateDialogBinding(View root) {
        super(root);
        btnDonate = root.findViewById(R.id.btn_donate);
        btnClose = root.findViewById(R.id.btn_close);
    }
}
