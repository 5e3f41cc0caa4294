// Replacement for the per-Activity message bar: one Material Snackbar per Activity, shown until hide() hides it.
package messagebar;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;
import java.util.WeakHashMap;

//======================================================================================
public class MessageBar
{
    private static final Map<Activity, MessageBar> bars = new WeakHashMap<>();

    private final Activity activity;
    private CharSequence text = "";
    private Snackbar bar;

    private MessageBar(Activity activity)
    {
        this.activity = activity;
    }

    /** The same bar for the same Activity. */
    public static MessageBar of(Activity activity)
    {
        MessageBar bar = bars.get(activity);
        if (bar == null){
            bar = new MessageBar(activity);
            bars.put(activity, bar);
        }
        return bar;
    }

    /** Sets the text to element 0; a shown bar changes at once. */
    public MessageBar setText(Object[] args)
    {
        text = String.valueOf(args[0]);
        if (bar != null) bar.setText(text);
        return this;
    }

    /** Shows the bar until hide() is called. */
    public void show()
    {
        if (bar == null){
            bar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        }
        bar.show();
    }

    /** Hides the bar. */
    public void hide()
    {
        if (bar != null) bar.dismiss();
        bar = null;
    }
}
