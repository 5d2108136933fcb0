/*
 * Shows the posts of one category, or every stored post, in a single-column list that the user can
 * narrow by tag or by a text search. onCreate loads the full set into posts once. Every later
 * change rebuilds datas, the list the adapter draws, either from posts or from a fresh database
 * query, and then notifies the adapter. One filter dialog, built in onCreateView, holds both the
 * tag chips and the search box, so the options menu, chip clicks and searches all go through it. A
 * tag can also arrive as a TagMessageEvent, but only while the fragment is started.
 */
package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.data.PostDao;
import com.norvivo.appetizer.recipes.data.Tag;
import com.norvivo.appetizer.recipes.data.TagDao;
import com.norvivo.appetizer.recipes.utils.PTStat;
import com.stone.autowrap.lib.AutoWrapLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link RecyclerItemListener}
 * interface.
 */
public class ListPostFragment extends BaseFragment {

    /**
     * The category whose posts are listed; empty for every stored post.
     */
    public static final String ARG_CATEGORY_ID = "category-id";
    private AutoWrapLayout autoWrapLayout;
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is passed to the adapter to
     * receive item clicks.
     */
    private RecyclerItemListener mListener;
    private RecyclerView recyclerView;

    /**
     * Every post of this fragment's category, loaded once in onCreate; the tag filter starts from
     * this list, not from the rows currently shown.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * The rows actually shown. The adapter holds this same list object, so it is only changed in
     * place with clear and addAll, followed by notifyDataSetChanged; assigning a new list would
     * leave the adapter drawing the old one.
     */
    private List<Post> datas = new ArrayList<>();
    /**
     * All tags sorted by name; the chip adapter reads this list by index, and chip positions
     * follow this order.
     */
    private List<Tag> tags = new ArrayList<>();
    private AutoWrapLayout.WrapAdapter wrapAdapter;
    private PostRecyclerViewAdapter adapter;
    /**
     * Tag names in the same order as tags, filled in onCreate.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * Null means no tag filter is applied; it is also used to darken the chosen chip.
     */
    private Tag currentSelectedTag = null;
    /**
     * Built in onCreateView; the menu handler, the chip clicks and searchRecipe use it after that
     * point.
     */
    private MaterialDialog dialog = null;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListPostFragment() {
    }

    /**
     * An empty or null id lists every post, as checked in onCreate; MainActivity passes an empty
     * string for the root list.
     */
    public static ListPostFragment newInstance(String parentId) {
        ListPostFragment fragment = new ListPostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, parentId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaoSession daoSession = getApp().getDaoSession();


        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        // A category id must equal the post's Categories column exactly; any other value makes no
        // match.
        posts = categoryId == null || categoryId.isEmpty() ? daoSession.getPostDao().loadAll()
                : daoSession.getPostDao().queryBuilder().where(PostDao.Properties.Categories.eq(categoryId)).build().list();
        datas.clear();
        datas.addAll(posts);


        // Sorting by name here fixes the order of the chips in the dialog.
        tags = daoSession.getTagDao().queryBuilder().orderAsc(TagDao.Properties.Name).build().list();
        for (Tag tag : tags) {
            items.add(tag.getName());
        }
        // Without this, onCreateOptionsMenu is not called and the filter action does not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Applies a tag filter, or clears it when tag is null, and sets the action bar title to match.
     * Each post's Tags text is parsed as a JSON array and checked entry by entry against the tag
     * id; for example, ["3","12"] is compared at index 0 and then at index 1. The loop stops at
     * the first equal entry, so a post is added at most once. A post whose Tags text does not
     * parse is left out.
     */
    private void updateView(Tag tag) {
        datas.clear();
        currentSelectedTag = tag;
        if (tag != null) {
            PTStat.getInstance().sendStat("select_tag", "tag:" + tag.getTid().toString() + ":" + tag.getName());
            for (Post post : posts) {
                String tagJson = post.getTags();

                try {
                    JSONArray tagsArray = new JSONArray(tagJson);

                    for (int i = 0; i < tagsArray.length(); i++) {
                        String tagId = tagsArray.getString(i);
                        if (tagId.equals(tag.getTid())) {
                            datas.add(post);
                            break;
                        }
                    }

                } catch (JSONException e) {

                }


            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tag.getName());
        } else {
            // With no tag, the full category list comes back; this also replaces any search
            // results.
            datas.addAll(posts);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                    getActivity().getString(R.string.app_name)
            );
        }
        // Both branches end here, so the adapter redraws after every filter change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        // Before the dialog opens, each chip's background is reset so that only the current tag is
        // dark. Chips are found by the tag id that prepareAdapter set on them, and a chip not yet
        // created is found as null and skipped.
        if (item.getItemId() == R.id.action_filter) {

            View view = dialog.getCustomView();
            for (Tag tag : tags) {
                TextView tv = view.findViewWithTag(tag.getTid());
                if(tv == null) {
                    continue;
                }
                if(tag.equals(currentSelectedTag)) {
                    tv.setBackground(getResources().getDrawable(R.drawable.wrap_back_dark));
                } else {
                    tv.setBackground(getResources().getDrawable(R.drawable.wrap_back));
                }

            }
            dialog.show();
        } else {
            // Other items, such as those added by the host, go to the default handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        final View dview;

        Log.i("LIST", "onCreateView");
        // Set the adapter
        if (view instanceof RecyclerView) {
            // The layout root must itself be the RecyclerView; a span count of 1 gives a single
            // column.
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            // The adapter receives datas itself, which is why updateView and searchRecipe edit
            // that list in place.
            adapter = new PostRecyclerViewAdapter(getActivity(), datas, mListener);
            recyclerView.setAdapter(adapter);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getActivity().getString(R.string.app_name)
        );

         // A new dialog is built each time the view is created; it replaces the previous one in
         // the field.
         dialog =  new MaterialDialog.Builder(getContext())
                .title(R.string.filter)
                .customView(R.layout.tags_dialog, true)
                .positiveText(R.string.filterall)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The filter-all button clears the search box as well as the tag, so the
                        // next opening starts empty.
                        AppCompatEditText et = dialog.getCustomView().findViewById(R.id.txt_search);
                        et.setText("");
                        updateView(null);
                    }
                })
                .negativeText(R.string.cancel)
                .build();
        dview = dialog.getCustomView();

        AppCompatImageButton button = dview.findViewById(R.id.btn_search);
        AppCompatEditText editText = dview.findViewById(R.id.txt_search);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query, and blank text is ignored. Every
                // path returns false, so the default handling of the action still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ) {

                    String search = v.getText().toString();
                    if(search.trim().length() == 0) {
                        return false;
                    }
                    searchRecipe(search);
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatEditText et = dview.findViewById(R.id.txt_search);
                String search =  et.getEditableText().toString();
                // Blank input is dropped inside searchRecipe, so this button does not check for
                // it.
                searchRecipe(search);
            }
        });

        autoWrapLayout = dview.findViewById(R.id.wrap_layout);
        // prepareAdapter creates wrapAdapter, so it has to run before setAdapter.
        prepareAdapter();
        autoWrapLayout.setAdapter(wrapAdapter);
        return view;
    }

    /**
     * Searches the whole Post table, not only this category or tag, for the text anywhere in
     * Excerpt or Title; for example, soup becomes the pattern %soup%. The results replace datas,
     * currentSelectedTag is left unchanged, and the dialog closes. A % or _ typed by the user acts
     * as a LIKE wildcard.
     */
    private void searchRecipe(String search) {
        if (search != null && search.trim().length() != 0) {
            PTStat.getInstance().sendStat("search", search);
            DaoSession daoSession = getApp().getDaoSession();
            List<Post> ps = daoSession.getPostDao().queryBuilder()
                    .whereOr(
                            PostDao.Properties.Excerpt.like("%" + search + "%"),
                            PostDao.Properties.Title.like("%" + search + "%")
                    ).build().list();
            datas.clear();
            datas.addAll(ps);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement RecyclerItemListener fails here at attach time rather
        // than on the first click.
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

    /**
     * Delivered on the main thread because updateView touches the action bar and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TagMessageEvent event) {
        updateView(event.message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so tag events posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void prepareAdapter() {

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        wrapAdapter = new AutoWrapLayout.WrapAdapter() {
            @Override
            public int getItemCount() {
                return tags.size();
            }

            // Each chip is labelled with the tag name and its count; for example, name Dessert
            // with count 14 shows Dessert(14).
            @Override
            public TextView onCreateTextView(final int index) {
                //inflate a TextView
                TextView itemTv = (TextView) layoutInflater.inflate(R.layout.item_wrap_tv, null);
                //setText
                itemTv.setText(tags.get(index).getName() + "(" + tags.get(index).getCount() + ")");
                // The tag id becomes the view tag so that onOptionsItemSelected can find this chip
                // with findViewWithTag.
                itemTv.setTag(
                        tags.get(index).getTid()
                );
                // The chip for the selected tag starts dark; getContext is checked first because
                // the fragment may be detached.
                if(tags.get(index).equals(currentSelectedTag) && getContext() != null) {
                    itemTv.setBackground(getContext().getResources().getDrawable(R.drawable.wrap_back_dark));
                }

                // setElevation exists only from Lollipop onward, so older devices show the chip
                // without this shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //set elevation: this will change the shadow implementation on the lower level API
                    itemTv.setElevation(2);
                }
                // A chip click closes the dialog and filters by that chip's tag; index is the
                // chip's position in tags, captured when the chip was created.
                itemTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        updateView(tags.get(index));
                    }
                });

                return itemTv;
            }
        };
    }
}
