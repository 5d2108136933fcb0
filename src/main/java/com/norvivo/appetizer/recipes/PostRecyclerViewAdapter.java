/*
 * Binds a list of posts into rows that show an icon loaded from the app's assets and an
 * HTML-rendered title. A tap on a row reports the row view and its post to a RecyclerItemListener
 * when one was given. Every row uses the fragment_post layout and a PostViewHolder.
 */
package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivo.appetizer.recipes.data.Post;
import com.github.chuross.AspectRatioImageView;

import java.util.List;

public class PostRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public interface RecycleAdListenner{
        void onAdLoaded(int pos,android.view.View adView, String size);
    }
    private RecycleAdListenner recycleAdListenner;
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private final List<Post> mValues;
    private final RecyclerItemListener mListener;
    private final Context mContext;

    public PostRecyclerViewAdapter(Context context, List<Post> items, RecyclerItemListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }

    public void setRecycleAdListenner(RecycleAdListenner ln){
        this.recycleAdListenner = ln;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int pos) {

        // The cast holds because onCreateViewHolder returns only PostViewHolder, whatever the
        // viewType.
        PostViewHolder holder = (PostViewHolder) vh;
        holder.mItem = mValues.get(pos);
        holder.mIconView.setImageBitmap(AssetIM.getInstance().createAssetsBitmap(holder.mItem.getImg()));

        // Titles may hold HTML markup or entities, which the one-argument fromHtml renders.
        holder.mTitleView.setText(Html.fromHtml(holder.mItem.getTitle()));
        // The click reads holder.mItem at tap time, so after a recycled row is rebound it reports
        // the post now shown.
        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mListener)
                {
                    mListener.onItemClicked(holder.mView, holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final AspectRatioImageView mIconView;
        /**
         * Reassigned on every bind; it stays null until the first bind.
         */
        public Post mItem;


        public PostViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.postTitle);
            mIconView = view.findViewById(R.id.postIcon);
        }
    }
}
