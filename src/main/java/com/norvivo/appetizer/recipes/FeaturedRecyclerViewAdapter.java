package com.norvivo.appetizer.recipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvivo.appetizer.recipes.data.Post;

import java.util.List;

/**
 * The post rows of PostRecyclerViewAdapter, plus a long press (the favourites list removes a post
 * on it).
 */
public class FeaturedRecyclerViewAdapter extends PostRecyclerViewAdapter {

    private final RecyclerItemListener mListener;

    public FeaturedRecyclerViewAdapter(List<Post> items, RecyclerItemListener listener) {
        // The parent only stores the context and never uses it.
        super(null, items, listener);
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int pos) {
        super.onBindViewHolder(vh, pos);
        final PostViewHolder holder = (PostViewHolder) vh;
        // Set on every bind because holders are recycled. The holder's item is read when pressed,
        // so it is the one currently bound.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    mListener.onItemLongClicked(holder.mView, holder.mItem);
                }
                // Returning true consumes the press, so a long press does not also fire the row's
                // click.
                return true;
            }
        });
    }
}
