/*
 * Orders sections by ascending first page number.
 */
package com.velrotor.reader.view.adapters;

import com.velrotor.reader.model.content.Section;

import java.util.Comparator;

public class SectionsByFirstPageComparator implements Comparator<Section> {
    @Override
    public int compare(Section first, Section second) {
        return compareFirstPages(first, second);
    }

    public int compareFirstPages(Section s1, Section s2) {
        // If either section is null, the pair counts as equal and zero is returned.
        if (s1 != null && s2 != null) {
            return s1.getFirstPage() - s2.getFirstPage();
        } else {
            return 0;
        }
    }
}
