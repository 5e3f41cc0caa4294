// Replacement for the fragment library's base screen: an androidx Fragment with tabs, a screen stack and Back hooks.
package g.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

//======================================================================================
public class j extends Fragment implements c_2
{
    /** The host Activity. */
    protected Activity b_3;

    private Bundle savedState;
    private boolean initDone = false;

    //----------------------------------------------------------------------------------
    /** Back for the host Activity: the shown screens' hooks, deepest first, else a pop; false if nothing took it. */
    public static boolean dispatchBack(FragmentManager fm)
    {
        j top = top(fm);
        if (top != null && (dispatchBack(top.getChildFragmentManager()) || top.b())) return true;
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }

    //----------------------------------------------------------------------------------
    /** The last added j that is not hidden: the one on top in that manager. */
    private static j top(FragmentManager fm)
    {
        List<Fragment> list = fm.getFragments();
        for (int k = list.size() - 1; k >= 0; k--){
            Fragment f = list.get(k);
            if (f instanceof j && f.isAdded() && !f.isHidden()) return (j)f;
        }
        return null;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        b_3 = (Activity)ctx;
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
        for (j f = this; f != null && f.isResumed(); f = top(f.getChildFragmentManager())){
            f.shown();
        }
    }

    //----------------------------------------------------------------------------------
    private void shown()
    {
        if (!initDone){
            initDone = true;
            i(savedState);
        }
        onVisible();
    }

    //----------------------------------------------------------------------------------
    /** Once, the first time the screen is shown (its view exists). */
    public void i(Bundle savedInstanceState)
    {
        onInitView(savedInstanceState);
    }

    public void onInitView(Bundle savedInstanceState)
    {
        onViewCreated(savedInstanceState);
    }

    public void onViewCreated(Bundle savedInstanceState)
    {
    }

    //----------------------------------------------------------------------------------
    /** Each time the screen or its tab is shown, after the first-time hook. */
    public void onVisible()
    {
    }

    //----------------------------------------------------------------------------------
    /** Back hook: true when the screen took the press. */
    public boolean b()
    {
        return onBackPressed();
    }

    public boolean onBackPressed()
    {
        return handleBack();
    }

    public boolean handleBack()
    {
        return false;
    }

    //----------------------------------------------------------------------------------
    /** The child fragment of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends j> T l(Class<T> type)
    {
        for (Fragment f : getChildFragmentManager().getFragments()){
            if (f.getClass() == type) return (T)f;
        }
        return null;
    }

    //----------------------------------------------------------------------------------
    /** Adds the roots into the container as children; only the one at shownIndex stays shown. */
    public void n(int containerId, int shownIndex, j... roots)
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
    public void p(j show, j hide)
    {
        getChildFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------
    /** Starts a screen on top of this one, in its container; Back pops it. */
    public void q(c_2 screen)
    {
        getFragmentManager().beginTransaction().add(getId(), (Fragment)screen)
                .hide(this).addToBackStack(null).commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------
    /** Puts the screen in place of this one, over the same screen below. */
    public void replaceFragment(c_2 screen)
    {
        List<Fragment> list = getFragmentManager().getFragments();
        j below = (j)list.get(list.indexOf(this) - 1);
        goBack();
        below.q(screen);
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
        InputMethodManager imm = (InputMethodManager)b_3.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(b_3.getWindow().getDecorView().getWindowToken(), 0);
    }
}
