/*
 * Joins several adapters into one list, where each section is a header row followed by that
 * adapter's rows. locate turns a flat position into a section index and a row within the section,
 * and getItem, getItemViewType and getView all go through it. Header texts live in a separate
 * ArrayAdapter that addSection keeps in step with the sections list. One shared observer is
 * registered on every section, so a change in any section is reported as a change of this adapter.
 */
package com.obvonex.drivers.paycard.settings;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Список из разделов: строка заголовка раздела, за ней строки его адаптера.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final ArrayAdapter<String> headers;
    private final List<Adapter> sections = new ArrayList<Adapter>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, android.R.layout.preference_category);
    }

    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    // {номер раздела, номер строки в разделе или -1 для заголовка}
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            // Each section takes its own row count plus one header row. With sections of sizes 2
            // and 3, position 4 becomes 1 after the first section (size 3), and then returns {1,
            // 0}, the first row of section two. Position 0 returns {0, -1}, the header.
            int size = sections.get(i).getCount() + 1;
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        // Reached when the position is at or past getCount; the message shows what is left after
        // all section sizes were subtracted.
        throw new IndexOutOfBoundsException("Нет строки " + position);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? headers.getItem(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type is for headers, then each section adds its own count, so types from different
        // sections never overlap.
        int total = 1;
        for (Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return TYPE_HEADER;
        }
        // Section types are shifted past the header type and past all types of earlier sections.
        // With sections having 1 and 2 types, section two's type 1 becomes 1 + 1 + 1 = 3.
        int type = 1;
        for (int i = 0; i < at[0]; i++) {
            type += sections.get(i).getViewTypeCount();
        }
        return type + sections.get(at[0]).getItemViewType(at[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] < 0 ? headers.getView(at[0], convertView, parent) : sections.get(at[0]).getView(at[1], convertView, parent);
    }
}
