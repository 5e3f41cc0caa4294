/*
 * Builds the settings screen as a two-section list and turns each row tap into an action.
 * onCreateView inflates the layout, keeps the RecyclerView and then calls setupRecyclerView. That
 * method fills a SettingAdapter with labels from Timetable.getLocalizedName and current values
 * from AppSettings, then routes touches to onItemClick through ItemTouchClickListener. onItemClick
 * splits the tapped position into a section and a row, then forwards a city or map fragment to the
 * parent, opens the language dialog, starts a feedback mail or opens the QQ group code.
 */
package com.jalvovia.metromanbj.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.SettingAdapter;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.fragment.map.MetroMapFragment;

import app.planner.Timetable;
import app.util.AppUtils;
import app.util.FormatUtils;
import app.util.StringUtils;
import lib.app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面：城市、语言、线路地图、意见反馈和QQ群。
 */
public class SettingFragment extends BaseFragment implements ItemTouchClickListener.OnItemClickListener {

    /**
     * Assigned in onCreateView before setupRecyclerView runs, which dereferences it, so those two
     * calls must keep that order.
     */
    private RecyclerView recyclerView;
    /**
     * Rows: section 0 holds city, language and the line map; section 1 holds mail and the QQ
     * group. onItemClick depends on this order.
     */
    private SettingAdapter adapter;

    /**
     * 创建一个新的SettingFragment实例。
     */
    public static SettingFragment newInstance() {
        // An empty Bundle still gives the fragment non-null arguments although it takes no
        // parameters.
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置RecyclerView的布局、点击监听器和适配器。
     */
    private void setupRecyclerView() {
        // Each addSection opens a section and the add calls after it become its rows, so City is
        // section 0 row 0 and the QQ group is section 1 row 1; moving a line here changes what
        // onItemClick opens.
        adapter = new SettingAdapter(2);
        adapter.addSection(Timetable.getLocalizedName("Setting"));
        // The current values are read once while the list is built, so they show the settings as
        // they were when the view was created.
        adapter.addItemWithValue(Timetable.getLocalizedName("City"), AppSettings.getCurrentCityLabel());
        adapter.addItemWithValue(Timetable.getLocalizedName("Language"), AppSettings.getCurrentLanguageName());
        adapter.addItem(Timetable.getLocalizedName("MetroMap"));
        adapter.addSection(Timetable.getLocalizedName("Feedback"));
        adapter.addItem(Timetable.getLocalizedName("Mail"));
        adapter.addItemWithValue(Timetable.getLocalizedName("QQGroup"), AppSettings.qqNumber);

        // The item touch listener, not per-row click handlers, delivers taps to onItemClick.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 弹出语言选择对话框，选中后保存语言并重新启动。
     */
    private void showLanguageDialog() {
        // The names are listed in the order of Timetable.langCodes, so which is an index there.
        List<String> names = new ArrayList<>();
        for (String code : Timetable.langCodes) {
            names.add(AppSettings.getLanguageName(code));
        }

        // The null message leaves room for the single-choice list; indexOf yields -1 if the stored
        // language is not in langCodes, and AlertDialog then checks no item.
        DialogUtils.createDialog(activity, Timetable.getLocalizedName("Language"), null)
                .setSingleChoiceItems(
                        FormatUtils.toStringArray(names),
                        Timetable.langCodes.indexOf(AppSettings.language),
                        (dialog, which) -> {
                            // The dialog is closed first, and the chosen code is looked up with
                            // the same index the names list was built from.
                            dialog.dismiss();
                            AppState.applySettings(activity, null, Timetable.langCodes.get(which));
                        })
                .setNegativeButton(Timetable.getLocalizedName("Cancel"), null)
                .show();
    }

    /**
     * 点击设置项。
     */
    @Override
    public void onItemClick(View view, int position) {
        // The flat position becomes a section index plus a row index within it, matching the order
        // set in setupRecyclerView.
        int section = adapter.getSectionIndex(position);
        int row = adapter.getRowIndex(position);

        // A position that matches none of these pairs falls through and does nothing.
        if (section == 0 && row == 0) {
            forwardToParent(CityFragment.newInstance());
        } else if (section == 0 && row == 1) {
            showLanguageDialog();
        } else if (section == 0 && row == 2) {
            forwardToParent(MetroMapFragment.newInstance());
        } else if (section == 1 && row == 0) {
            // The subject is a fixed prefix followed by the localized label, e.g.
            // "[Metro]Feedback" when that label is Feedback.
            AppUtils.sendFeedbackEmail(activity, StringUtils.format("[Metro]%s",
                    Timetable.getLocalizedName("Feedback")));
        } else if (section == 1 && row == 1) {
            AppUtils.openQqQrCode(activity, AppSettings.qqNumber);
        }
    }

    /**
     * 返回键交由父类处理：两秒内再按一次退出。
     */
    @Override
    public boolean onBackPressed() {
        // The back behaviour is decided entirely in BaseFragment; this fragment adds no state of
        // its own.
        return super.handleBackPress();
    }

    /**
     * 创建View，设置工具栏和设置列表。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The superclass's returned view is discarded; this fragment inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        recyclerView = view.findViewById(R.id.setting_recycler_view);
        // Both setup steps need views found in the newly inflated layout, so they run after
        // findViewById and before the view is returned.
        setupToolbarWithTitle(view, false, Timetable.getLocalizedName("Setting"));
        setupRecyclerView();
        return view;
    }
}
