/*
 * A LinearLayout for the right drawer, inflated from XML through the context-and-attributes
 * constructor.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The right drawer's view.
 */
public class DrawerRight extends LinearLayout {

    public DrawerRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
