// Stand-in for a sticky-headers RecyclerView library's adapter interface (obfuscated name kept):
// an adapter that groups its items under header views.
package com.f.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface b_2<VH extends RecyclerView.ViewHolder> {
    /** The header id of the item at position; -1 for no header. */
    long b(int position);

    VH a(ViewGroup parent);

    void a(VH holder, int position);
}
