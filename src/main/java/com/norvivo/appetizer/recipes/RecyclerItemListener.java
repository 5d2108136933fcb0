/*
 * Callbacks for taps on list items: a click on a category or a post, and a long click on a post,
 * each with the tapped view.
 */
package com.norvivo.appetizer.recipes;

import android.view.View;

import com.norvivo.appetizer.recipes.data.Category;
import com.norvivo.appetizer.recipes.data.Post;

public interface RecyclerItemListener {
    void onItemClicked(View v, Category category);
    void onItemClicked(View v, Post post);
    void onItemLongClicked(View v, Post post);
}
