/*
 * A ViewPager that ignores touch until setEnabled(true), then passes touches to the standard
 * pager, dropping moves that stray too far vertically. A page-change listener set in init reports
 * each newly selected page to the UI, so setUI must be called before the first page change.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ScreenViewPager extends ViewPager {

    public static final String LOG_TAG = "ScreenViewPager";

    /**
     * Replaces View's enabled state: setEnabled and isEnabled use only this flag, which starts
     * false.
     */
    private boolean enabled;
    /**
     * Start point of the current gesture and its latest point; dx and dy are the offsets between
     * them, recomputed by setEndPoint.
     */
    float xDown, yDown, xUp , yUp;
    float dy, dx;

    /**
     * Pixel limits compared against the gesture offsets dx and dy.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private UI          ui;

    public ScreenViewPager(Context context) {
        super(context);
        init();
    }

    public ScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        enabled = false;
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged (int state) {

            }

            @Override
            public void onPageScrolled (int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (final int index) {
                // post runs the callback after the pager finishes handling the selection, and ui
                // is read at that time.
                post(new Runnable() {
                    public void run ()
                    {
                        ui.onScreenViewShowing( index );
                    }
                });
            }
        });

    }

    public void setUI (UI ui) {
        this.ui = ui;
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When disabled, returning false leaves every touch to the child views.
        if (enabled)
            return super.onInterceptTouchEvent(e);
        else return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only DOWN records the start point, so dx and dy always measure from the most
                    // recent DOWN.
                    xDown = event.getX();
                    yDown = event.getY();
                    break;
                }
                // Both MOVE and UP refresh the end point. For example, down at y=100 and move to
                // y=400 gives dy=300, which is over 250, so the pager skips that move; an UP always
                // reaches it, so the drag ends and the page settles.
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP: {
                    setEndPoint(event);
                    try {
                        // ignore gestures that stray too far vertically
                        if (Math.abs(dy) > SWIPE_MAX_OFF_PATH && event.getAction() == MotionEvent.ACTION_MOVE)
                            return false;
                    } catch (Exception e) {
                    }
                    break;
                }
            }

            // DOWN, accepted moves, UP and all other actions go through the standard pager
            // handling.
            return super.onTouchEvent(event);
        } else
            return false;
    }

    private void setEndPoint(MotionEvent event) {
        xUp = event.getX();
        yUp = event.getY();
        dy = yUp - yDown;
        dx = xUp - xDown;
    }

    /**
     * True when the horizontal offset exceeds 100 pixels in either direction; for example, dx of
     * -150 gives true and dx of 80 gives false.
     */
    private boolean isItSwiping(MotionEvent event) {
        boolean value = false;
        if (Math.abs(dx) > SWIPE_MIN_DISTANCE) {
            Log.d(LOG_TAG, "swiping, distance greater than " +
                    SWIPE_MIN_DISTANCE, null);
            value = true;
        }
        return value;
    }

}
