/*
 * Shows the child categories of one parent category in a single-column grid and sets the action
 * bar title to the parent's name. onCreate loads the parent and its non-empty children from the
 * DaoSession. onCreateView builds the adapter from those results. The host activity supplies the
 * click listener in onAttach, which runs before onCreate and onCreateView, so the listener is set
 * when the adapter is created.
 */
package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvivo.appetizer.recipes.data.Category;
import com.norvivo.appetizer.recipes.data.CategoryDao;
import com.norvivo.appetizer.recipes.data.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class ListCategoryFragment extends BaseFragment {

    public static final String ARG_CATEGORY_ID = "category-id";
    /**
     * Used only when the fragment has no arguments; newInstance replaces it with the given id.
     */
    private String mParentId = "26";
    private RecyclerItemListener mListener;


    private Category parent;
    private List<Category> categories = new ArrayList<Category>();

    public ListCategoryFragment() {}

    @SuppressWarnings("unused")
    public static ListCategoryFragment newInstance(String parentId) {
        ListCategoryFragment fragment = new ListCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the bundle has no entry for this key, getString returns null, which replaces the
            // default id.
            mParentId = getArguments().getString(ARG_CATEGORY_ID);
        }

        DaoSession daoSession = getApp().getDaoSession();

        // unique() gives null if no category has this id. onCreateView calls parent.getName(), so
        // the id must match an existing row.
        parent = daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Cid.eq( mParentId)).build()
                .unique();

        getApp().logCategory(parent);

        // Only children whose Count is greater than 0 are listed, so empty categories are hidden.
        categories = daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Parent.eq(mParentId),CategoryDao.Properties.Count.gt(0)).build()
                .list();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("FRAMGENT", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);

        // The adapter is attached only if the inflated root is a RecyclerView; the title below is
        // set either way.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A span count of 1 makes the grid lay items out in one column.
            recyclerView.setLayoutManager(new GridLayoutManager(context,1));
            recyclerView.setAdapter(new CategoryRecyclerViewAdapter(categories, mListener));
        }


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(parent.getName());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("FRAMGENT", "onAttach");
        // The host activity must implement RecyclerItemListener; otherwise attaching throws at
        // once.
        if (context instanceof RecyclerItemListener) {
            mListener = (RecyclerItemListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RecyclerItemListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the reference to the detached activity.
        mListener = null;
    }




}
