package com.velrilia.minasat3sk.other;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener type that HomeFragmentBeta declares a field of; nothing sets one yet.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
}
