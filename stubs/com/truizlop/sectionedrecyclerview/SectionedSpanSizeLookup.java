package com.truizlop.sectionedrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Stand-in for truizlop's SectionedSpanSizeLookup: a section header takes the whole row of the
 * grid, every item one cell.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final SimpleSectionedAdapter<?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SimpleSectionedAdapter<?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Unlike the library, footers are not checked; none exist here.
        return adapter.isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
    }
}
