// Replacement for the fragment library's base screen: an androidx Fragment with tabs, a screen stack and Back hooks.
package screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

//======================================================================================
public class ScreenFragment extends Fragment implements Screen
{
    /** The host Activity. */
    protected Activity activity;

    private Bundle savedState;
    private boolean initDone = false;

    //----------------------------------------------------------------------------------
    /** Back for the host Activity: the shown screens' hooks, deepest first, else a pop; false if nothing took it. */
    public static boolean dispatchBack(FragmentManager fm)
    {
        ScreenFragment top = top(fm);
        if (top != null && (dispatchBack(top.getChildFragmentManager()) || top.onBackPressed())) return true;
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }

    //----------------------------------------------------------------------------------
    /** The last added ScreenFragment that is not hidden: the one on top in that manager. */
    private static ScreenFragment top(FragmentManager fm)
    {
        List<Fragment> list = fm.getFragments();
        for (int k = list.size() - 1; k >= 0; k--){
            Fragment f = list.get(k);
            if (f instanceof ScreenFragment && f.isAdded() && !f.isHidden()) return (ScreenFragment)f;
        }
        return null;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        activity = (Activity)ctx;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        for (Fragment f = this; f != null; f = f.getParentFragment()){
            if (f.isHidden()) return;
        }
        shown();
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden || !isResumed()) return;
        // Shown again: this one and the shown screens inside it.
        for (ScreenFragment f = this; f != null && f.isResumed(); f = top(f.getChildFragmentManager())){
            f.shown();
        }
    }

    //----------------------------------------------------------------------------------
    private void shown()
    {
        if (!initDone){
            initDone = true;
            onInitView(savedState);
        }
        onVisible();
    }

    //----------------------------------------------------------------------------------
    /** Once, the first time the screen is shown (its view exists). */
    public void onInitView(Bundle savedInstanceState)
    {
    }

    //----------------------------------------------------------------------------------
    /** Each time the screen or its tab is shown, after the first-time hook. */
    public void onVisible()
    {
    }

    //----------------------------------------------------------------------------------
    /** Back hook: true when the screen took the press. */
    public boolean onBackPressed()
    {
        return false;
    }

    //----------------------------------------------------------------------------------
    /** The child fragment of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ScreenFragment> T findChildFragment(Class<T> type)
    {
        for (Fragment f : getChildFragmentManager().getFragments()){
            if (f.getClass() == type) return (T)f;
        }
        return null;
    }

    //----------------------------------------------------------------------------------
    /** Adds the roots into the container as children; only the one at shownIndex stays shown. */
    public void loadRootFragments(int containerId, int shownIndex, ScreenFragment... roots)
    {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (int k = 0; k < roots.length; k++){
            t.add(containerId, roots[k], roots[k].getClass().getName());
            if (k != shownIndex) t.hide(roots[k]);
        }
        t.commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------
    /** Switches child tabs: shows the first, hides the second. */
    public void showHide(ScreenFragment show, ScreenFragment hide)
    {
        getChildFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------
    /** Starts a screen on top of this one, in its container; Back pops it. */
    public void start(Screen screen)
    {
        getFragmentManager().beginTransaction().add(getId(), (Fragment)screen)
                .hide(this).addToBackStack(null).commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------
    /** Puts the screen in place of this one, over the same screen below. */
    public void replaceFragment(Screen screen)
    {
        List<Fragment> list = getFragmentManager().getFragments();
        ScreenFragment below = (ScreenFragment)list.get(list.indexOf(this) - 1);
        goBack();
        below.start(screen);
    }

    //----------------------------------------------------------------------------------
    /** Closes this screen: the one below is shown again. */
    public void goBack()
    {
        getFragmentManager().popBackStack();
    }

    //----------------------------------------------------------------------------------
    /** Hides the soft keyboard. */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
