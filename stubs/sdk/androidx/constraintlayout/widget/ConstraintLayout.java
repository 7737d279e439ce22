// Stand-in for androidx.constraintlayout's ConstraintLayout (its resources cannot be built here):
// a ViewGroup inflated from XML that lays its children out with margin layout params, as a FrameLayout does.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
