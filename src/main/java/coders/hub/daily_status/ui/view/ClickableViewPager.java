/*
 * Adds no behaviour to ViewPager; it only provides the constructors used from code and from layout
 * inflation.
 */
package coders.hub.daily_status.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the slide carousel; each page handles its own tap.
 */
public class ClickableViewPager extends ViewPager {

    public ClickableViewPager(Context context) {
        super(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
