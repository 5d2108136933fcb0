/*
 * Feeds a RecyclerView one category_item row per Category, each showing the name and post count. A
 * click on a row is passed to the RecyclerItemListener with the row view and its Category.
 */
package com.norvivo.appetizer.recipes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivo.appetizer.recipes.data.Category;

import java.util.List;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.CategoryViewHolder> {

    /**
     * Held by reference, not copied, so the item count and the bound rows follow the caller's
     * list.
     */
    private final List<Category> mValues;
    /**
     * May be null, in which case clicks do nothing.
     */
    private final RecyclerItemListener mListener;

    public CategoryRecyclerViewAdapter(List<Category> items, RecyclerItemListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int pos) {
        // The holder keeps the bound Category because the click listener reads holder.mItem when
        // the click happens. A recycled holder therefore reports the item it shows now, not the
        // one it showed when it was created.
        holder.mItem = mValues.get(pos);
        holder.mNameView.setText(holder.mItem.getName());
        // getCount is an int, so String.valueOf is needed; setText(int) would treat the number as
        // a resource id.
        holder.mCountView.setText(String.valueOf(holder.mItem.getCount()));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClicked(holder.mView, holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the name and count views once per inflated row so binding does not search the view
     * tree again.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mCountView;
        public Category mItem;

        public CategoryViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.category_name);
            mCountView = view.findViewById(R.id.category_count);
        }
    }
}
