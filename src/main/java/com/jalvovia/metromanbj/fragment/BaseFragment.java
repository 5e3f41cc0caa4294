/*
 * Shared base for screen fragments. It binds an optional toolbar from the inflated layout and sets
 * up its back arrow, title, action button and search box. It also offers toast, message-bar,
 * error, navigation and double-back-to-exit helpers. Subclasses call one of the setupToolbarWith
 * methods, and each goes through setupToolbar, which looks up the views first and then applies
 * each part, hiding any part whose text or listener is missing. Every view helper returns early
 * when its view field is null. Toast and message-bar calls are posted with runOnUiThread, so
 * background callbacks can use them.
 */
package com.jalvovia.metromanbj.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromanbj.R;

import app.planner.Timetable;
import app.util.StringUtils;
import lib.app.util.DialogUtils;

import messagebar.MessageBar;

import screen.Screen;
import screen.ScreenFragment;

//======================================================================================
public class BaseFragment extends ScreenFragment
{
    /**
     * bindToolbar fills these toolbar views. Each stays null when the layout lacks the matching
     * id, and every update method checks for that before touching it.
     */
    protected Toolbar toolbar;
    protected TextView titleView;
    protected Button actionButton;
    protected SearchView searchView;

    /**
     * Time in milliseconds of the last back press that showed the press-again toast. The starting
     * value of zero makes the first press always fall outside the two-second window.
     */
    protected long lastBackTime = 0;

    protected FloatingActionButton closeFab;

    //----------------------------------------------------------------------------------
    private void updateBackButton(Boolean isSubFragment)
    {
        if (toolbar == null) return;
        // Sub-fragments get a back arrow that hands off to the activity's back handling; top-level
        // fragments get no navigation icon.
        if (isSubFragment){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(view -> {activity.onBackPressed();});
        }
        else{
            toolbar.setNavigationIcon(null);
        }
    }

    //----------------------------------------------------------------------------------
    private void updateActionButton(String actionText, View.OnClickListener listener)
    {
        if (actionButton == null) return;
        // The button is shown only when both a label and a listener are given. If either is
        // missing the button is hidden; for example, setupToolbarWithTitle passes nulls and so
        // hides it.
        if (StringUtils.isEmpty(actionText) || listener == null){
            actionButton.setVisibility(View.GONE);
        }
        else{
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionText);
            actionButton.setOnClickListener(listener);
        }
    }

    //----------------------------------------------------------------------------------
    private void updateSearchView(String queryHint, SearchView.OnQueryTextListener listener)
    {
        if (searchView == null) return;
        if (listener == null || StringUtils.isEmpty(queryHint)){
            searchView.setVisibility(View.GONE);
        }
        else{
            searchView.setVisibility(View.VISIBLE);
            // Keeps the search field expanded instead of collapsed to an icon. clearFocus
            // afterwards stops the field from holding focus once it is configured.
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(queryHint);
            searchView.setOnQueryTextListener(listener);
            searchView.clearFocus();
        }
    }

    //----------------------------------------------------------------------------------
    private void updateTitle(CharSequence text)
    {
        if (titleView == null) return;
        // An empty title hides the view instead of showing blank text.
        if (StringUtils.isEmpty(text)){
            titleView.setVisibility(View.GONE);
        }
        else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    //----------------------------------------------------------------------------------
    private void bindToolbar(View rootView)
    {
        // The other three views are searched only inside the toolbar, so they stay null when the
        // layout has no toolbar.
        toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null){
            titleView = toolbar.findViewById(R.id.toolbar_title);
            actionButton = toolbar.findViewById(R.id.toolbar_button);
            searchView = toolbar.findViewById(R.id.toolbar_search);
        }
    }

    //----------------------------------------------------------------------------------
    private void setupToolbar(View rootView, Boolean isSubFragment,
                              CharSequence text, String actionText, View.OnClickListener listener,
                              String queryHint, SearchView.OnQueryTextListener queryListener)
    {
        // Binding must come first, because every update method reads the fields that bindToolbar
        // fills.
        bindToolbar(rootView);
        updateBackButton(isSubFragment);
        updateTitle(text);
        updateActionButton(actionText, listener);
        updateSearchView(queryHint, queryListener);
    }

    //----------------------------------------------------------------------------------
    protected boolean handleBackPress()
    {
        // A second press within 2000 ms finishes the activity; otherwise the time is recorded and
        // a press-again toast is shown. Example: presses at t=10000 and t=11500 differ by 1500, so
        // the second one exits. A second press at t=13000 instead differs by 3000, so it shows the
        // toast again and resets lastBackTime to 13000.
        if (System.currentTimeMillis() - lastBackTime < 2000)
            activity.finish();
        else {
            lastBackTime = System.currentTimeMillis();
            String message = Timetable.getLocalizedName("MsgPressAgain");
            showToast(message);
        }
        // Returns true in both branches.
        return true;
    }

    //----------------------------------------------------------------------------------
    public void showToast(final String message)
    {
        // Posted to the UI thread so that worker-thread callbacks can call it.
        activity.runOnUiThread(() -> DialogUtils.showToast(activity, message));
    }

    //----------------------------------------------------------------------------------
    protected void showSuccessMessage()
    {
        showToast(Timetable.getLocalizedName("MsgSuccess"));
    }

    //----------------------------------------------------------------------------------
    public void showError(Exception exception)
    {
        // Starts from the generic try-again text and appends the exception message on a new line
        // when there is one. A null exception or an empty message gives the generic text alone.
        String error = Timetable.getLocalizedName("MsgTryAgain");
        if (exception != null && !StringUtils.isEmpty(exception.getMessage())){
            error = StringUtils.format("%s\n%s", error, exception.getMessage());
        }
        showToast(error);
    }

    //----------------------------------------------------------------------------------
    protected void forwardResult(Screen result)
    {
        start(result);
    }

    //----------------------------------------------------------------------------------
    protected void forwardToParent(Screen result)
    {
        // Starts the screen from the enclosing MainFragment instead of from this tab. Nothing
        // happens without a parent, and a parent of another type makes the cast throw
        // ClassCastException.
        MainFragment parent = (MainFragment)getParentFragment();
        if (parent == null) return;
        parent.start(result);
    }

    //----------------------------------------------------------------------------------
    public void showSnackbar(String message)
    {
        // Posted to the UI thread, like the toast helpers, and shows the text in the activity's
        // message bar.
        activity.runOnUiThread(() -> MessageBar.of(activity)
                .setText(new Object[]{message}).show());
    }

    //----------------------------------------------------------------------------------
    public void dismissSnackbar()
    {
        activity.runOnUiThread(() -> MessageBar.of(activity)
                .hide());
    }

    //----------------------------------------------------------------------------------
    public void showMessage(String message)
    {
        activity.runOnUiThread(() -> MessageBar.of(activity)
                .setText(new Object[]{message}).show());
    }

    //----------------------------------------------------------------------------------
    protected RecyclerView.OnScrollListener createScrollListener()
    {
        return new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView
                                                     recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag calls hideKeyboard; the settling and idle states do nothing
                // extra.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    BaseFragment.this.hideKeyboard();
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    //----------------------------------------------------------------------------------
    protected void bindCloseButton(View rootView)
    {
        // The close button is optional. When present, it triggers the activity's back handling, as
        // the toolbar arrow does.
        closeFab = rootView.findViewById(R.id.close_fab);
        if (closeFab != null){
            closeFab.setOnClickListener(view -> {
                activity.onBackPressed();
            });
        }
    }

    //----------------------------------------------------------------------------------
    protected void setupToolbarWithAction(View rootView, Boolean isSubFragment,
                                          CharSequence text, String actionText, View.OnClickListener listener)
    {
        setupToolbar(rootView, isSubFragment,
                text, actionText, listener, null, null);
    }

    //----------------------------------------------------------------------------------
    protected void setupToolbarWithSearch(View rootView,
                                          String queryHint, SearchView.OnQueryTextListener listener)
    {
        // Search toolbars are always top-level: no back arrow, no title and no action button.
        setupToolbar(rootView, false,
                null, null, null, queryHint, listener);
    }

    //----------------------------------------------------------------------------------
    protected void setupToolbarWithTitle(View rootView, Boolean isSubFragment, CharSequence text)
    {
        setupToolbar(rootView, isSubFragment,
                text, null, null, null, null);
    }

}
