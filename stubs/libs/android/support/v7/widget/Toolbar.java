package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's android.support.v7.widget.Toolbar: the framework's own
 * android.widget.Toolbar, which AppCompatActivity makes the action bar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
