/*
 * Callback that receives the tapped row's view and its item.
 */
package com.norvivo.appetizer.recipes;

import android.view.View;

public interface MoreAppRecyclerItemListener {
    void onItemClicked(View view, Object item);
}
