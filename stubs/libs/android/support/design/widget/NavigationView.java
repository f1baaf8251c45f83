package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the design library's android.support.design.widget.NavigationView: shows the
 * visible items of the menu named by its app:menu attribute as rows; a tap on a row calls the
 * OnNavigationItemSelectedListener with that item.
 */
public class NavigationView extends FrameLayout {
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setClickable(true);
        menu = new PopupMenu(context, this).getMenu();
        int menuAttr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        if (menuAttr == 0) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
            addRows();
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addRows() {
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setOnClickListener(new RowClickListener(this, item));
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    static class RowClickListener implements View.OnClickListener {
        final NavigationView navigationView;
        final MenuItem item;

        RowClickListener(NavigationView navigationView, MenuItem item) {
            this.navigationView = navigationView;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (navigationView.listener != null) {
                navigationView.listener.onNavigationItemSelected(item);
            }
        }
    }
}
