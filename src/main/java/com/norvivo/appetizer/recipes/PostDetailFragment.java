package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.appetizer.recipes.ads.bannerAd.PTAdAdView;
import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.data.PostDao;
import com.norvivo.appetizer.recipes.data.Tag;
import com.norvivo.appetizer.recipes.data.TagDao;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTHttpClient;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTResponseHandler;
import com.norvivo.appetizer.recipes.utils.PTStat;
import com.squareup.picasso.Picasso;
import com.stone.autowrap.lib.AutoWrapLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a single Post detail screen.
 */
public class PostDetailFragment extends BaseFragment
{
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    private static final String ARG_PARAM_ID = "param-post-id";

    /**
     * The post being shown, looked up in onCreate. onCreateView, the menu handler and the scoring
     * methods all read it, so it must be set before they run.
     */
    private Post post;
    private WebView mWebView;
    /**
     * Tag rows resolved from the post's JSON tag-id array, in array order; the chip adapter reads
     * this list each time it draws.
     */
    private List<Tag> tags = new ArrayList<Tag>();

    private AutoWrapLayout autoWrapLayout;

    /**
     * Built by prepareTagAdapter; stays null until onCreateView calls it.
     */
    private AutoWrapLayout.WrapAdapter adapter;
    /**
     * Host activity callbacks, set in onAttach and cleared in onDetach.
     */
    private TagSelectListener mTagSelectListener;
    private RelatedPostSelectListener mRelatedPostSelectListener;

    private RecyclerView mRelatedPostRecyclerView;
    private RecyclerView mMoreAppRecyclerView;

    /**
     * Pairs a candidate post with its weighted count of tags shared with the shown post.
     */
    class RelatedPostScore
    {
        Post post;
        int score;
    }

    /**
     * Pairs an app entry from the "more_apps" config with its tag score against the shown post.
     */
    class MoreAppsScore
    {
        JSONObject app;
        int score;
    }

    private View scrollView;
    /**
     * Replaced with a fresh loadAll result each time loadRelatedPostData runs.
     */
    private List<Post> allPostdatas = new ArrayList<Post>();
    /**
     * Kept sorted by score, highest first. RelatedPostAdapter holds this same list instance, so it
     * is cleared and refilled in place rather than replaced.
     */
    private List<RelatedPostScore> relatedPostdatas = new ArrayList<RelatedPostScore>();
    /**
     * Kept sorted by score, highest first, and shared by reference with PostMoreAppsAdapter.
     */
    private List<MoreAppsScore> mMoreAppScoreData = new ArrayList<MoreAppsScore>();

    /**
     * Maps a tag name to its weight from the "tags_scarcity" config; a tag not in the table weighs
     * 1.
     */
    private Hashtable<String, Integer> tagsScarcityTable;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PostDetailFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pid Id of the post to show.
     * @return A new instance of fragment PostDetailFragment.
     */
    public static PostDetailFragment newInstance(String pid)
    {
        // The id travels in the arguments Bundle, so it survives when the system recreates the
        // fragment through the empty constructor.
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_ID, pid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments nothing is loaded and post stays null.
        if (getArguments() != null)
        {

            String pid = getArguments().getString(ARG_PARAM_ID);

            DaoSession daoSession = this.getApp().getDaoSession();

            // Finds the single post whose Pid equals the argument.
            this.post = daoSession.getPostDao().queryBuilder().where(PostDao.Properties.Pid.eq(pid)).build().unique();

            try
            {
                // The post stores its tags as a JSON array of tag ids, and each id is resolved to
                // a Tag row by Tid. A parse error keeps the tags already added and silently skips
                // the rest.
                JSONArray ja = new JSONArray(this.post.getTags());
                for (int n = 0; n < ja.length(); n++)
                {
                    String jo = ja.getString(n);
                    Tag tag = daoSession.getTagDao().queryBuilder().where(TagDao.Properties.Tid.eq(jo)).build().unique();
                    this.tags.add(tag);
                }
            }
            catch (JSONException e)
            {
            }
            // This must run before the two load calls, because both scoring methods call
            // getTagScarcity.
            getTagScarcityTable();

            loadRelatedPostData();
            loadMoreAppData();
            this.getApp().logPost(post);
            // Without this call, onCreateOptionsMenu is not invoked and the favourite action never
            // appears.
            setHasOptionsMenu(true);
        }
    }

    /**
     * Ranks every other post by an insertion sort into relatedPostdatas. For example, if scores
     * arrive as 3, 5, 3: [3], then 5 beats 3 and goes to index 0, giving [5,3], then 3 beats
     * neither and is appended, giving [5,3,3]. Because the comparison is strict, equal scores keep
     * their load order.
     */
    private void loadRelatedPostData()
    {
        DaoSession daoSession = this.getApp().getDaoSession();
        allPostdatas = daoSession.getPostDao().loadAll();
        relatedPostdatas.clear();
        for (int i = 0; i < allPostdatas.size(); i++)
        {
            // The shown post is excluded by a case-insensitive Pid match.
            if (post.getPid().compareToIgnoreCase(allPostdatas.get(i).getPid()) == 0)
            {
                continue;
            }
            RelatedPostScore relatedPost = new RelatedPostScore();
            relatedPost.post = allPostdatas.get(i);
            relatedPost.score = getRelatedScore(post, relatedPost.post);
            boolean added = false;
            for (int j =0; j < relatedPostdatas.size(); j++)
            {
                if (relatedPost.score > relatedPostdatas.get(j).score)
                {
                    relatedPostdatas.add(j, relatedPost);
                    added = true;
                    break;
                }
            }
            if (! added)
            {
                relatedPostdatas.add(relatedPost);
            }
        }
    }

    /**
     * Adds the weight of every case-insensitive match between a's tags and b's tags; a tag that
     * appears twice on either side counts once per pair. For example, with a=["x","y"],
     * b=["Y","z"] and y weighted 4, the score is 4; with y absent from the table it is 1. A JSON
     * error returns whatever was summed before it.
     */
    private int getRelatedScore(Post a, Post b)
    {
        int score = 0;
        try
        {
            JSONArray atags = new JSONArray(a.getTags());
            JSONArray btags = new JSONArray(b.getTags());
            if(atags == null || btags == null)
                return 0;
            for (int atIndex = 0; atIndex < atags.length(); atIndex++)
            {
                if (atags.getString(atIndex) == null) continue;
                for (int j = 0; j < btags.length(); j++)
                {
                    if (btags.getString(j) == null) continue;
                    if (atags.getString(atIndex).compareToIgnoreCase(btags.getString(j)) == 0)
                    {
                        score += getTagScarcity(atags.getString(atIndex));
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.d("debug", "getRelatedScore score = " + score + "b.title=" + b.getTitle() + " a.tag=" + a.getTags() + " b.tag=" + b.getTags());
        return score;
    }

    /**
     * Rebuilds the table from the "tags_scarcity" config string, which must be a JSON object of
     * tag name to integer. An empty or missing string leaves the table empty, so every tag weighs
     * 1. A value that is not an integer throws, which stops the read but keeps the entries put so
     * far.
     */
    private void getTagScarcityTable()
    {
        tagsScarcityTable = new Hashtable<String, Integer>();
        String tags_scarcity_str = AdCodeTable.getAdCodeTableConfigString("tags_scarcity", "");
        if (tags_scarcity_str != null && tags_scarcity_str.length() != 0)
        {
            try
            {
                JSONObject jo = new JSONObject(tags_scarcity_str);
                Iterator<?> keys = jo.keys();

                while( keys.hasNext() )
                {
                    String tagname = (String)keys.next();
                    int scarcity = jo.getInt(tagname);
                    tagsScarcityTable.put(tagname, scarcity);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the configured weight, or 1 when the table is null or has no entry for the tag.
     */
    private int getTagScarcity(String tagname)
    {
        return ( tagsScarcityTable != null && tagsScarcityTable.containsKey(tagname) ) ? tagsScarcityTable.get(tagname) : 1;
    }

    /**
     * Scores each entry of the "more_apps" config array and insertion-sorts it, highest first, in
     * the same way as loadRelatedPostData. The try sits inside the loop, so a malformed entry or
     * one missing a key is skipped alone without ending the loop.
     */
    private void loadMoreAppData()
    {
        JSONArray more_apps_ja = AdCodeTable.getAdCodeTableConfigJSONArray("more_apps");
        if (more_apps_ja != null)
        {
            for (int i = 0; i < more_apps_ja.length(); i++)
            {
                try
                {
                    JSONObject apps = more_apps_ja.getJSONObject(i);
                    // Drops everything from the first underscore on, so an id such as "abc_2"
                    // compares as "abc".
                    String game_id = PTStat.getInstance().getMGameId().replaceAll("_.*", "");
                    // Skips the entry for the running game itself. getString throws when "game_id"
                    // is absent, which skips the entry through the catch.
                    if (apps.getString("game_id") == null || apps.getString("game_id").compareToIgnoreCase(game_id) == 0)
                        continue;
                    int score = getAppScore(apps.getString("category_tags_str"));
                    MoreAppsScore moreAppsScore = new MoreAppsScore();
                    moreAppsScore.app = apps;
                    moreAppsScore.score = score;
                    boolean added = false;
                    for (int j = 0; j < mMoreAppScoreData.size(); j++)
                    {
                        if (score > mMoreAppScoreData.get(j).score)
                        {
                            mMoreAppScoreData.add(j, moreAppsScore);
                            added = true;
                            break;
                        }
                    }
                    if (!added)
                        mMoreAppScoreData.add(moreAppsScore);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads category_tags_str as a JSON object of tag name to count. For each key that matches one
     * of the post's tags, case-insensitively, it adds count times that tag's weight. For example,
     * {"soup":2,"cake":1} with post tags ["Soup"] and soup weighted 3 gives 6. The post's tag
     * array is parsed again for every key.
     */
    private int getAppScore(String category_tags_str)
    {
        int score = 0;
        try
        {
            JSONObject jo = new JSONObject(category_tags_str);
            Iterator<?> keys = jo.keys();

            while (keys.hasNext())
            {
                String tagname = (String) keys.next();
                int count = jo.getInt(tagname);

                JSONArray postTags = new JSONArray(post.getTags());
                for (int j = 0; j < postTags.length(); j++)
                {
                    if (postTags.getString(j) == null)
                        continue;
                    if (postTags.getString(j).compareToIgnoreCase(tagname) == 0)
                    {
                        score += (count * this.getTagScarcity(tagname));
                    }
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            // Any parse error discards the partial sum, so a malformed entry ranks at 0.
            score = 0;
        }

        return score;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.detail, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retValue = false;
        // The favourite action saves the pid through DbHelper, shows a toast and sends an
        // "add_favourite" stat carrying the pid and title.
        if (item.getItemId() == R.id.action_feature)
        {
            DbHelper.getInstance().setFeatured(post.getPid());
            Toast.makeText(getActivity(), R.string.addfetured, Toast.LENGTH_SHORT).show();
            PTStat.getInstance().sendStat("add_favourite", "post:" + post.getPid().toString() + ":" + post.getTitle());
            retValue = true;
        }
        else{
            retValue =  super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Depends on onCreate having set post and filled the ranked lists. The adapters take those
     * lists by reference, so no copy is made here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);

        mWebView = view.findViewById(R.id.webview);

        TextView title = view.findViewById(R.id.postTitle);
        String titleString = post.getTitle();

        // Titles may hold HTML markup or entities. The flag form of fromHtml needs API 24, and
        // older devices use the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            title.setText(Html.fromHtml(titleString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            title.setText(Html.fromHtml(titleString));
        }

        scrollView = view.findViewById(R.id.scrollView);

        // Must come after mWebView is found, because loadWebView configures and loads that field.
        loadWebView();

        autoWrapLayout = view.findViewById(R.id.wrap_layout);
        // Builds the adapter before setAdapter; otherwise null would be passed.
        prepareTagAdapter();
        autoWrapLayout.setAdapter(adapter);

        mRelatedPostRecyclerView = view.findViewById(R.id.related_post_recycler_view);
        RelatedPostAdapter relatedPostAdapter = new RelatedPostAdapter(relatedPostdatas);//post数据
        mRelatedPostRecyclerView.setAdapter(relatedPostAdapter);

        mMoreAppRecyclerView = view.findViewById(R.id.more_app_recycler_view);
        PostMoreAppsAdapter postMoreAppsAdapter = new PostMoreAppsAdapter(mMoreAppScoreData);//mMoreAppData
        mMoreAppRecyclerView.setAdapter(postMoreAppsAdapter);

        return view;
    }

    /**
     * Sets up the WebView (JavaScript, DOM storage, zoom, file access, wide viewport), installs a
     * client that reroutes resource requests, then loads the generated page.
     */
    private void loadWebView()
    {
        WebSettings webViewSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本

        webViewSettings.setJavaScriptEnabled(true);

        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);

        // Raises the text zoom by 10 percentage points over its current value, for example from
        // 100 to 110.
        webViewSettings.setTextZoom(webViewSettings.getTextZoom()+10);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Keeps the default handling, so links load inside this WebView unless the default
                // says otherwise.
                return super.shouldOverrideUrlLoading(view,request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.i("FRAGMENT","shouldInterceptRequest:"+url);
                return getNewResponse(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.i("FRAGMENT","onLoadResource 1:"+url);
            }

            @Override
            @RequiresApi(api = 21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    String url  = request.getUrl().toString();
                    Log.i("FRAGMENT","shouldInterceptRequest 2:"+url);
                    return getNewResponse(url);
                }catch (Exception e){
                    return null;
                }
            }

            // Loads the resource over https instead of from the file base URL
            private WebResourceResponse getNewResponse(String url) {
                try{
                    OkHttpClient httpClient = new OkHttpClient();
                    String s = url.replace("file://","https://");

                    Request request = new Request.Builder()
                            .url(s.trim())
                            .build();
                    Response okResponse  = httpClient.newCall(request).execute();
                    // The MIME type is null, and the encoding argument is the response's
                    // content-encoding header, with "utf-8" when that header is absent.
                    return new WebResourceResponse(null,okResponse.header("content-encoding","utf-8"),okResponse.body().byteStream());
                }catch (Exception e){
                    // On any failure the method returns null, leaving the request to WebView's
                    // normal loading.
                    return null;
                }
            }


        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        mWebView.loadDataWithBaseURL("file:///android_asset/",
                buildHTML5(post.getContent()), "text/html", "utf-8",
                null);
    }

    /**
     * Places the stored content unchanged inside an HTML5 shell. The post title is appended as raw
     * text into the title tag, and the stylesheet and scripts are linked by relative paths that
     * resolve against the base URL.
     */
    private String buildHTML5(String content){
        StringBuilder html = new StringBuilder();

        html.append("<!DOCTYPE html>")
            .append("<html lang=\"en\">")
            .append("<head>")
            .append("<meta charset=\"UTF-8\">")
            .append("<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\" />")
            .append("<title>").append(post.getTitle()).append("</title>")
            .append("<link href=\"bootstrap.min.css\" rel=\"stylesheet\">")
            .append("<script type=\"text/javascript\" src=\"jquery-3.2.1.min.js\"></script>")
            .append("<script type=\"text/javascript\" src=\"bootstrap.min.js\"></script>")
            .append("</head>")
            .append("<body>")
            .append(content)
            .append("</body>")
            .append("</html>");

        return html.toString();

    }

    /**
     * Creates a banner view for the given id and appends it as a child of adLayout.
     */
    private void addBannerAd(RelativeLayout adLayout, String view_id)
    {
        PTAdAdView ptAdAdView = new PTAdAdView(getContext(), null, view_id);
        adLayout.addView(ptAdAdView);
    }

    /**
     * The anonymous adapter reads the tags field on each call rather than a copy. Each chip is
     * inflated without a parent, shows the tag name, and stores its index as the view tag.
     */
    private void prepareTagAdapter()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        adapter = new AutoWrapLayout.WrapAdapter() {
            @Override
            public int getItemCount() {
                return tags.size();
            }

            @Override
            public TextView onCreateTextView(final int index) {
                TextView itemTv = (TextView) inflater.inflate(R.layout.item_wrap_tv, null);

                itemTv.setText(tags.get(index).getName());
                itemTv.setTag(index);

                itemTv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Uses the listener set in onAttach; the index captured when the chip was
                        // made picks the tag.
                        PostDetailFragment.this.mTagSelectListener.onTagSelected(tags.get(index));
                    }
                });
                return itemTv;
            }
        };
    }

    /**
     * Fails fast with a RuntimeException if the host lacks either interface. TagSelectListener is
     * checked first, so a host missing both reports that one.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof TagSelectListener)
        {
            mTagSelectListener = (TagSelectListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement TagSelectListener");
        }

        if (context instanceof RelatedPostSelectListener)
        {
            mRelatedPostSelectListener = (RelatedPostSelectListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement RelatedPostSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references stops the detached fragment from holding the activity.
        mTagSelectListener = null;
        mRelatedPostSelectListener = null;
    }

    /**
     * Renders relatedPostdatas in its current order, highest score first, reading the list by
     * reference.
     */
    public class RelatedPostAdapter extends RecyclerView.Adapter<RelatedPostAdapter.ViewHolder>
    {
        private List<RelatedPostScore> mDataset;
        public RelatedPostAdapter(List<RelatedPostScore> myDataset)
        {
            mDataset = myDataset;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView recIcon;
            public TextView recTitle;
            public ViewHolder(View view)
            {
                super(view);

                // The same view ids are used by PostMoreAppsAdapter, because both inflate
                // related_post_item.
                recIcon = view.findViewById(R.id.icon_gameitem);
                recTitle = view.findViewById(R.id.title_gameitem);

            }
        }

        @Override
        public RelatedPostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.related_post_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RelatedPostAdapter.ViewHolder holder, final int position)
        {
            String titleString = mDataset.get(position).post.getTitle();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.recTitle.setText(Html.fromHtml(titleString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.recTitle.setText(Html.fromHtml(titleString));
            }

            // The icon is decoded from the app's assets using the post's img value.
            holder.recIcon.setImageBitmap(AssetIM.getInstance().createAssetsBitmap(mDataset.get(position).post.getImg()));

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is fixed at bind time, so the click reports the post that was
                    // at that index when the row was bound.
                    PostDetailFragment.this.mRelatedPostSelectListener.onRelatedPostSelected(mDataset.get(position).post);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mDataset.size();
        }
    }

    /**
     * Lists the ranked app entries in the same row layout as related posts.
     */
    public class PostMoreAppsAdapter extends RecyclerView.Adapter<PostMoreAppsAdapter.ViewHolder>
    {
        private List<MoreAppsScore> mDataset;
        public PostMoreAppsAdapter(List<MoreAppsScore> mMoreAppScoreData)
        {
            mDataset = mMoreAppScoreData;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView recIcon;
            public TextView recTitle;
            public ViewHolder(View view)
            {
                super(view);

                recIcon = view.findViewById(R.id.icon_gameitem);
                recTitle = view.findViewById(R.id.title_gameitem);

            }
        }

        @Override
        public PostMoreAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.related_post_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PostMoreAppsAdapter.ViewHolder holder, final int position)
        {
            // A missing "title", "iconUrl" or "downloadUrl" key throws and aborts the rest of the
            // bind for that row.
            try
            {
                JSONObject jo = mDataset.get(position).app;

                String titleString = jo.getString("title");

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    holder.recTitle.setText(Html.fromHtml(titleString, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.recTitle.setText(Html.fromHtml(titleString));
                }

                String iconUrl = jo.getString("iconUrl");
                String downloadUrl = jo.getString("downloadUrl");

                // Clears any bitmap left from a recycled row; the placeholder shows until Picasso
                // finishes loading the icon.
                holder.recIcon.setImageBitmap(null);
                Picasso.get().load(iconUrl).placeholder(R.drawable.image_loading).into(holder.recIcon);


                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        clickGameItem(downloadUrl);
                    }
                });
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return mDataset.size();
        }
    }

    /**
     * Builds a query-style string from stat values and Build fields and sends it to the app's
     * download URL. The reply goes to clickGameItemResponseHandler, which opens it.
     */
    public void clickGameItem(String downloadUrl)
    {
        PTHttpClient httpClient = new PTHttpClient();
        httpClient.setResponseHandler(clickGameItemResponseHandler);
        String launch_gameid = PTStat.getInstance().getMGameId();
        String lang = PTStat.getInstance().getMOriginalLocale().getLanguage();
        // Always sent empty from here.
        String adRecordString = "";

        String data = "launch_game_id=" + launch_gameid     + "&lang=" + lang +
                "&adRecordString=" + adRecordString +
                "&ad_id=" + PTStat.getInstance().getMShowAd() +
                "&channel_id=" + PTStat.getInstance().getMChannelId() +
                "&version=" + PTStat.getInstance().getMVersion() +
                "&timeSinceFirstLaunch=" + PTStat.getInstance().getMTimeSinceFirstLaunch() +

                "&android_os=" + Build.VERSION.RELEASE +
                "&build_model=" + Build.MODEL +
                "&build_board=" + Build.BOARD +
                "&build_brand=" + Build.BRAND +
                "&build_CPU_abi=" + Build.CPU_ABI  +
                "&build_device=" + Build.DEVICE +
                "&build_display=" + Build.DISPLAY +
                "&region=" + PTStat.getInstance().getMRegionId() ;

        PTLogger.logd("PTLog", "clickGameItem downloadUrl=" + downloadUrl);
        httpClient.sendHttpRequest(downloadUrl, data);
    }

    /**
     * Treats the whole reply as a URI to view. startActivity needs an attached fragment, so the
     * intent is dropped when the fragment is no longer added.
     */
    PTResponseHandler clickGameItemResponseHandler = new PTResponseHandler()
    {
        @Override
        public void handle(String received)
        {
            PTLogger.logd("PTLog", "received=" + received);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(received));
            if (isAdded())
            {
                startActivity(intent);
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface TagSelectListener
    {
        /**
         * Called with the Tag whose chip was tapped.
         */
        public void onTagSelected(Tag item);
    }
    public interface RelatedPostSelectListener
    {
        /**
         * Called with the related post whose row was tapped.
         */
        public void onRelatedPostSelected(Post post);
    }
}
