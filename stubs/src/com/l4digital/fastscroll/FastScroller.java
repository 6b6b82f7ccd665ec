// Stand-in for FastScroll's FastScroller (com.l4digital.fastscroll, not served by any registry):
// the app only implements its SectionIndexer (the bubble text for an adapter position).
package com.l4digital.fastscroll;

public final class FastScroller {

    /**
     * FastScroller cannot be created in this stub, unlike the library's FastScroller, which is a
     * view placed in layouts.
     */
    private FastScroller() {
    }

    public interface SectionIndexer {
        String getSectionText(int position);
    }
}
