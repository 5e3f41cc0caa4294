/*
 * Shows one block of formatted text under a toolbar titled with a station's name. newInstance
 * stores the station id and the raw text in the arguments bundle. onCreateView reads them back,
 * inflates the layout, and sets the text on the TextView after passing it through
 * StationSearch.formatSpannedText.
 */
package com.jalvovia.metromanbj.ui.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.StationSearch;

/**
 * 显示站点相关文本信息的页面。
 */
public class InfoTextFragment extends BaseFragment {

    private TextView textView;

    private int station;
    private String text;

    public InfoTextFragment() {
        super();
    }

    /**
     * 读取参数：站点ID和文本信息。
     */
    private void readArguments() {
        // Without arguments the fields keep their defaults, station 0 and text null, and both are
        // then used as they are for the title and the text.
        if (getArguments() == null) return;
        station = getArguments().getInt("PARAM_STATION");
        text = getArguments().getString("PARAM_TEXT");
    }

    /**
     * 创建 InfoTextFragment 实例。
     */
    public static InfoTextFragment newInstance(int station, String text) {
        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        args.putString("PARAM_TEXT", text);
        InfoTextFragment fragment = new InfoTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建View，以站名为标题显示格式化后的文本。
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments must be read before the title and text are set below, because both use the
        // fields filled here.
        readArguments();

        View view = inflater.inflate(R.layout.fragment_info_text, container, false);
        textView = view.findViewById(R.id.info_text);
        setupToolbarWithTitle(view, true, StationNames.getStationNameById(station));
        textView.setText(StationSearch.formatSpannedText(text));
        return view;
    }
}
