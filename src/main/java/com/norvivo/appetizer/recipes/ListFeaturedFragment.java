/*
 * Lists the featured posts taken from DbHelper in a vertical RecyclerView and lets the user remove
 * one after a confirmation dialog. The posts list is loaded in onCreate, and onCreateView builds
 * the adapter around it. deleteItem refills that same list and notifies the adapter, so it can
 * only be used after onCreateView has run. The host activity must implement RecyclerItemListener.
 */
package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvivo.appetizer.recipes.data.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link RecyclerItemListener}
 * interface.
 */
public class ListFeaturedFragment extends BaseFragment {

    private RecyclerItemListener mListener;

    private FeaturedRecyclerViewAdapter featuredRecyclerViewAdapter;
    /**
     * deleteItem refills this same list object rather than replacing it, and then notifies the
     * adapter that was built from it.
     */
    private List<Post> posts = new ArrayList<>();

    public ListFeaturedFragment() {
    }

    @SuppressWarnings("unused")
    public static ListFeaturedFragment newInstance() {
        return new ListFeaturedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on DbHelper having received onCreate(App) beforehand, because queryFeatured
        // reads its context.
        posts = DbHelper.getInstance().queryFeatured();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_list, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.featured);

        Context context = view.getContext();
        // The cast requires the layout's root to be a RecyclerView; any other root type throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
         featuredRecyclerViewAdapter = new FeaturedRecyclerViewAdapter(posts, mListener);
        recyclerView.setAdapter(featuredRecyclerViewAdapter);

        return view;
    }

    public void deleteItem(View view, final Post post) {

        new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.delete))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // This removes every stored entry equal to the post's pid. The list is
                        // then rebuilt by querying each remaining id again.
                        DbHelper.getInstance().removeFeatured(post.getPid());

                        posts.clear();
                        posts.addAll(DbHelper.getInstance().queryFeatured());
                        featuredRecyclerViewAdapter.notifyDataSetChanged();

                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement RecyclerItemListener throws immediately.
        if (context instanceof RecyclerItemListener) {
            mListener = (RecyclerItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RecyclerItemListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
