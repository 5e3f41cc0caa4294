package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned list: each section is a header row followed by its item rows. The type given to the
 * constructor picks the item row: 1 shows the title only, 2 the title with its value. Items are
 * added to the section added last.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Global
    private int                g_intType    ;
    private List<String>       g_arrSections;
    private List<List<String>> g_arrTitles  ;
    private List<List<String>> g_arrValues  ;

    /**
     * intType must not be 0, the header type. With 0, item rows would get a SectionHolder and the
     * ItemHolder cast would fail.
     */
    public SettingAdapter(int intType) {
        this.g_intType     = intType;
        this.g_arrSections = new ArrayList<>();
        this.g_arrTitles   = new ArrayList<>();
        this.g_arrValues   = new ArrayList<>();
    }

    public void addSection(String strTitle) {
        g_arrSections.add(strTitle);
        g_arrTitles.add(new ArrayList<>());
        g_arrValues.add(new ArrayList<>());
    }

    public void addItem(String strTitle) {
        // Title-only items store "" as their value, so the titles and values lists stay the same
        // length.
        addItemWithValue(strTitle, "");
    }

    public void addItemWithValue(String strTitle, String strValue) {
        // With no section added yet, intLast is -1 and get throws IndexOutOfBoundsException.
        int intLast = g_arrSections.size() - 1;

        g_arrTitles.get(intLast).add(strTitle);
        g_arrValues.get(intLast).add(strValue);
    }

    /**
     * Adapter position of the section's header row; e.g. with two items in section 0, section 1
     * starts at 3.
     */
    public int positionOfIndex(int intSection) {
        int intPosition = 0;

        for (int i = 0; i < intSection; i++) {
            // The + 1 is the section's header row. An empty section still takes that one row.
            intPosition += g_arrTitles.get(i).size() + 1;
        }

        return intPosition;
    }

    /**
     * Section holding the position, header included; -1 past the last row.
     */
    public int getSectionIndex(int intPosition) {
        for (int i = 0; i < g_arrSections.size(); i++) {
            int intRows = g_arrTitles.get(i).size() + 1;

            // A negative position matches no section and gives -1.
            if (intPosition >= 0 && intPosition < intRows) {
                return i;
            }

            intPosition -= intRows;
        }

        return -1;
    }

    /**
     * Index of the item inside its section; -1 for a header row or a position past the last row.
     */
    public int getRowIndex(int intPosition) {
        for (int i = 0; i < g_arrSections.size(); i++) {
            int intRows = g_arrTitles.get(i).size() + 1;

            if (intPosition >= 0 && intPosition < intRows) {
                // The header sits at 0 and gives -1. With two items in section 0, positions 1 and
                // 2 give 0 and 1, and 3 is section 1's header.
                return intPosition - 1;
            }

            intPosition -= intRows;
        }

        return -1;
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objTitleView;

        private SectionHolder(View objView) {
            super(objView);

            // Global
            g_objTitleView = objView.findViewById(R.id.setting_section_title);
        }

        private void bind(String strTitle) {
            g_objTitleView.setText(strTitle);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objTitleView;
        private TextView g_objValueView;

        private ItemHolder(View objView) {
            super(objView);

            // Global
            g_objTitleView = objView.findViewById(R.id.setting_item_title);
            g_objValueView = objView.findViewById(R.id.setting_item_value);
        }

        private void bind(String strTitle, String strValue) {
            g_objTitleView.setText(strTitle);
            // The title-only row has no value view.
            if (g_objValueView != null) {
                g_objValueView.setText(strValue);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counting the rows before a section one past the last gives every row, headers included.
        return positionOfIndex(g_arrSections.size());
    }

    @Override
    public int getItemViewType(int intIndex) {
        // 0 is a header; items take the adapter type.
        return getRowIndex(intIndex) < 0 ? 0 : g_intType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        int intSection = getSectionIndex(intIndex);
        int intRow     = getRowIndex(intIndex);

        // Rows in range only give -1 for a header, since getItemCount bounds the positions.
        if (intRow < 0) {
            SectionHolder objTarget = (SectionHolder) objHolder;

            objTarget.bind(g_arrSections.get(intSection));
        } else {
            ItemHolder objTarget = (ItemHolder) objHolder;

            objTarget.bind(g_arrTitles.get(intSection).get(intRow), g_arrValues.get(intSection).get(intRow));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        RecyclerView.ViewHolder objHolder;

        // 0 gets the header layout and 2 the value layout; every other type gets the title-only
        // layout.
        if (intViewType == 0) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_setting_section, objGroup, false);

            objHolder = new SectionHolder(objView);
        } else if (intViewType == 2) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_setting_value, objGroup, false);

            objHolder = new ItemHolder(objView);
        } else {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_setting_item, objGroup, false);

            objHolder = new ItemHolder(objView);
        }

        return objHolder;
    }
}
