package com.truizlop.sectionedrecyclerview;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for truizlop's SectionedRecyclerView SimpleSectionedAdapter, which no registry here
 * serves. The flat list holds, for each section, one header row showing getSectionHeaderTitle
 * followed by that section's items; so section s, item p sits at
 * sum over earlier sections of (items + 1), plus p + 1.
 */
public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    protected abstract String getSectionHeaderTitle(int section);

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getItemCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * Returns {section, position within the section}, position -1 for the section's header.
     */
    private int[] locate(int flatPosition) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getItemCountForSection(section) + 1;
            if (flatPosition < start + rows) {
                return new int[]{section, flatPosition - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition + " of " + start);
    }

    public boolean isSectionHeaderPosition(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return onCreateItemViewHolder(parent, viewType);
        }
        // The header is a TextView built in code (16 dp side padding, 8 dp top and bottom, 15 sp
        // text) rather than inflated from the library's header layout resource, so a subclass
        // cannot swap in its own header layout.
        TextView title = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                parent.getResources().getDisplayMetrics());
        title.setPadding(2 * padding, padding, 2 * padding, padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(title);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] == -1) {
            ((HeaderViewHolder) holder).title.setText(getSectionHeaderTitle(place[0]));
        } else {
            onBindItemViewHolder((VH) holder, place[0], place[1]);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
