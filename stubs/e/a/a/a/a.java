// Replacement for the per-Activity message bar: one Material Snackbar per Activity, shown until a() hides it.
package e.a.a.a;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;
import java.util.WeakHashMap;

//======================================================================================
public class a
{
    private static final Map<Activity, a> bars = new WeakHashMap<>();

    private final Activity activity;
    private CharSequence text = "";
    private Snackbar bar;

    private a(Activity activity)
    {
        this.activity = activity;
    }

    /** The same bar for the same Activity. */
    public static a b(Activity activity)
    {
        a bar = bars.get(activity);
        if (bar == null){
            bar = new a(activity);
            bars.put(activity, bar);
        }
        return bar;
    }

    /** Sets the text to element 0; a shown bar changes at once. */
    public a c(Object[] args)
    {
        text = String.valueOf(args[0]);
        if (bar != null) bar.setText(text);
        return this;
    }

    /** Shows the bar until a() is called. */
    public void d()
    {
        if (bar == null){
            bar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        }
        bar.show();
    }

    /** Hides the bar. */
    public void a()
    {
        if (bar != null) bar.dismiss();
        bar = null;
    }
}
