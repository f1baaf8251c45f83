package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's android.support.v4.widget.DrawerLayout: a FrameLayout whose
 * children with a start/left/end/right android:layout_gravity are drawers, hidden until opened
 * and shown over the content (the first child) when open.
 */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (horizontalGravity(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    public void openDrawer(int gravity) {
        setDrawerOpen(findDrawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        setDrawerOpen(findDrawer(gravity), false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    private void setDrawerOpen(View drawer, boolean open) {
        // A missing drawer is silently ignored here, where the support library's openDrawer and
        // closeDrawer throw IllegalArgumentException when no drawer has that gravity.
        if (drawer == null || (drawer.getVisibility() == VISIBLE) == open) {
            return;
        }
        // The drawer shows or hides at once and the listener hears right away, where the support
        // library slides it and reports opened only once the slide ends.
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (horizontalGravity(getChildAt(i)) == wanted) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for any other child.
     */
    private int horizontalGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }
}
