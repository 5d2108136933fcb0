/*
 * Shows a list of other apps read from the remote "more_apps" config, ranked by how well each
 * app's category tags match the tags of the posts stored locally. onCreate wires the adapter to
 * the shared item list. It then builds a tag count table from the local Post database and a
 * scarcity table from config, and only after that loads and scores the list, since scoring reads
 * both tables. Tapping a row reports a stat and sends device and install details to that app's
 * download URL. The reply body is then opened as a URI with ACTION_VIEW.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTHttpClient;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTResponseHandler;
import com.norvivo.appetizer.recipes.utils.PTStat;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppList extends BaseActivity {
    public static final int FIRST_NATIVE_POS = 6;
    public static final int NATIVE_COUNT_DISTANCE = 12;

    /**
     * Holds the ranked JSONObject entries. The adapter keeps this same list object, so entries
     * added here appear once notifyDataSetChanged is called.
     */
    private List<Object> mRecyclerViewItems = new ArrayList();

    private RecyclerView recyclerView;

    protected MoreAppListAdapter mGameListAdapter;

    private Hashtable<String, Integer> tagCountTable;
    private Hashtable<String, Integer> tagsScarcityTable;

    private String mGameListJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.moreapplist);

        recyclerView = findViewById(R.id.recycler);
        mGameListAdapter = new MoreAppListAdapter(mRecyclerViewItems);

        // Only JSONObject items are handled. If game_id or downloadUrl is missing, a JSONException
        // is thrown and logged, and the click does nothing.
        mGameListAdapter.setRecyclerItemListener(new MoreAppRecyclerItemListener() {
            @Override
            public void onItemClicked(View v, Object item) {
                if (item instanceof JSONObject) {
                    JSONObject gameJO = (JSONObject) item;
                    try {
                        String game_id = gameJO.getString("game_id");
                        String downloadUrl = gameJO.getString("downloadUrl");

                        PTStat.getInstance().sendStat(PTStat.action_download_more_games, game_id);
                        clickGameItem(downloadUrl);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });

        recyclerView.setAdapter(mGameListAdapter);

        // Both tables must be filled before loadGameList, because getAppScore reads tagCountTable
        // and calls getTagScarcity for every entry.
        getTagCountTable();
        getTagScarcityTable();
        loadGameList();

        PTLogger.logd("PTLog","MoreAppList onCreate");
    }

    /**
     * Counts, over every stored Post, how many times each tag appears in its JSON array of tags;
     * for example, three posts tagged "soup" give soup=3. A post whose tags string doesn't parse
     * is logged and skipped, and the counts from other posts still stand.
     */
    private void getTagCountTable() {
        DaoSession daoSession = getApp().getDaoSession();
        List<Post> postlist = daoSession.getPostDao().loadAll();
        tagCountTable = new Hashtable();
        for (Post post: postlist) {
            try {
                JSONArray tags_array = new JSONArray(post.getTags());
                if (tags_array != null) {
                    for (int it = 0; it < tags_array.length(); it++) {
                        String t_tagname = tags_array.getString(it);
                        if (tagCountTable.containsKey(t_tagname)) {
                            tagCountTable.put(t_tagname, tagCountTable.get(t_tagname) + 1);
                        } else {
                            tagCountTable.put(t_tagname, 1);
                        }
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Builds the list once from config, skipping the entry for the running game and inserting each
     * other entry by score so the list stays in descending score order. An entry that throws ends
     * the loop, leaving the entries added so far unshown until the next notify. Nothing is loaded
     * if the config array is absent.
     */
    private void loadGameList() {
        try  {
            PTLogger.logd("PTLog","mGameListJson=" + mGameListJson);
            JSONArray gameJA = AdCodeTable.getAdCodeTableConfigJSONArray("more_apps");
            if (gameJA != null) {
                for(int n = 0; n < gameJA.length(); n++) {
                    JSONObject jo = gameJA.getJSONObject(n);

                    // Keeps only the part before the first underscore, so "abc_en" becomes "abc".
                    // This is compared, ignoring case, with each entry's game_id to drop the app
                    // that is running.
                    String game_id = PTStat.getInstance().getMGameId().replaceAll("_.*", "");
                    if (jo.getString("game_id") != null && jo.getString("game_id").compareToIgnoreCase(game_id) != 0) {
                        int score = getAppScore(jo.getString("category_tags_str"));
                        jo.put("score",score);
                        Log.d("debug","loadGameList title=" + jo.getString("title") + " score=" + score);
                        boolean added = false;
                        // Inserts before the first entry with a lower score, so a new entry goes
                        // after any with an equal score and ties keep their config order. For
                        // example, scores 30 and 10 plus a new 20 give 30, 20, 10.
                        for (int i=0; i < mRecyclerViewItems.size(); i++) {
                            JSONObject jo_at_i = (JSONObject)mRecyclerViewItems.get(i);
                            if (jo_at_i.has("score") && score > jo_at_i.getInt("score") ) {
                                mRecyclerViewItems.add(i, jo);
                                added = true;
                                break;
                            }
                        }
                        if (!added) {
                            mRecyclerViewItems.add(jo);
                        }
                    }
                }
                mGameListAdapter.notifyDataSetChanged();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums count × weight × scarcity over the entry's tags that also appear in local posts; tags
     * that no post uses add nothing. For example, soup in 3 posts, entry weight {"soup":2} and
     * scarcity 4 give 3 × 2 × 4 = 24. Malformed JSON, even partway through, makes the score 0.
     */
    private int getAppScore(String category_tags_str) {
        int score = 0;
        try {
            JSONObject category_tags = new JSONObject(category_tags_str);
            Iterator<?> keys = category_tags.keys();

            while (keys.hasNext() ) {
                String t_tagname = (String)keys.next();
                int t_times = category_tags.getInt(t_tagname);
                if (tagCountTable.containsKey(t_tagname)) {
                    score += tagCountTable.get(t_tagname) * t_times * getTagScarcity(t_tagname);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
            score = 0;
        }
        return score;
    }

    /**
     * Reads the "tags_scarcity" config string as a JSON object mapping each tag to an integer
     * multiplier. A missing or empty string leaves the table empty. A parse error keeps whatever
     * entries were stored before the failing key.
     */
    private void getTagScarcityTable() {
        tagsScarcityTable = new Hashtable<>();

        String tags_scarcity_str = AdCodeTable.getAdCodeTableConfigString("tags_scarcity", "");
        if (tags_scarcity_str != null && tags_scarcity_str.length() != 0) {
            try {
                JSONObject tags_scarcity_jo = new JSONObject(tags_scarcity_str);
                Iterator<?> keys = tags_scarcity_jo.keys();

                while (keys.hasNext()) {
                    String t_tagname = (String)keys.next();
                    int t_scarcity = tags_scarcity_jo.getInt(t_tagname);

                    tagsScarcityTable.put(t_tagname, t_scarcity);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * A tag with no configured scarcity counts with multiplier 1, so it neither boosts nor cancels
     * a score.
     */
    private int getTagScarcity(String tagname) {
        if (tagsScarcityTable != null && tagsScarcityTable.containsKey(tagname)) {
            return tagsScarcityTable.get(tagname);
        } else {
            return 1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes the HTTP reply body as a URI and opens it with ACTION_VIEW in whatever app handles
     * that URI.
     */
    PTResponseHandler  clickGameItemResponseHandler = new PTResponseHandler() {

        @Override
        public void handle(String received) {
            PTLogger.logd("PTLog","received=" + received);
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(received));
            MoreAppList.this.startActivity(i);

        }
    };

    /**
     * Sends to downloadUrl the launching game id, language, ad and channel ids, app version, time
     * since first launch, region and several Build fields, as name=value pairs joined by '&'. The
     * reply goes to clickGameItemResponseHandler.
     */
    public void clickGameItem(String downloadUrl) {
        PTHttpClient httpClient = new PTHttpClient();
        httpClient.setResponseHandler(clickGameItemResponseHandler);

        String launch_gameid = PTStat.getInstance().getMGameId();
        String lang = PTStat.getInstance().getMOriginalLocale().getLanguage();
        String adRecordString = "";
        String data = "launch_game_id="+launch_gameid
                +"&lang="+lang
                +"&adRecordString="+adRecordString
                +"&ad_id="+PTStat.getInstance().getMShowAd()
                +"&channel_id="+PTStat.getInstance().getMChannelId()
                +"&version="+PTStat.getInstance().getMVersion()
                +"&timeSinceFirstLaunch="+PTStat.getInstance().getMTimeSinceFirstLaunch()
                +"&android_os="+Build.VERSION.RELEASE
                +"&build_model="+Build.MODEL
                +"&build_board="+Build.BOARD
                +"&build_brand="+Build.BRAND
                +"&build_CPU_abi="+Build.CPU_ABI
                +"&build_device="+Build.DEVICE
                +"&build_display="+Build.DISPLAY
                +"&region="+PTStat.getInstance().getMRegionId();

        PTLogger.logd("PTLog","clickGameItem downloadUrl=" + downloadUrl);
        httpClient.sendHttpRequest(downloadUrl,data);
    }

    /**
     * Binds the shared item list to rows inflated from applistitem, all of one view type. Row taps
     * are forwarded to the listener set by setRecyclerItemListener.
     */
    public static class MoreAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int GAME_ITEM_VIEW_TYPE = 0;

        private List<Object> items;
        private MoreAppRecyclerItemListener recyclerItemListener;

        public MoreAppListAdapter(List<Object> items) {
            this.items = items;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.applistitem, parent, false);
            return new ViewHolder(vi);
        }

        public void setRecyclerItemListener(MoreAppRecyclerItemListener listener) {
            recyclerItemListener = listener;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // Each item is cast to JSONObject. If title, downloadcount, rating or iconUrl is
            // missing, the exception is logged and the recycled row keeps its old contents and
            // click listener.
            final JSONObject gameJO = (JSONObject)items.get(position);
            try {
                String title = gameJO.getString("title");
                String downloadCount = gameJO.getString("downloadcount");
                String rating = gameJO.getString("rating");
                String iconUrl = gameJO.getString("iconUrl");

                PTLogger.logd("PTLog","onBindViewHolder " + title);

                // These three views are used only when the inflated layout has all of them. A
                // rating of exactly "0" marks the app as new: the new badge shows, and the
                // download count and person icon are hidden.
                if (holder.recDownload != null && holder.recNew != null && holder.icPerson != null) {
                    if ("0".compareToIgnoreCase(rating) == 0) {
                        holder.recNew.setVisibility(View.VISIBLE);
                        holder.recDownload.setVisibility(View.GONE);
                        holder.icPerson.setVisibility(View.GONE);
                    } else {
                        holder.recNew.setVisibility(View.GONE);
                        holder.recDownload.setVisibility(View.VISIBLE);
                        holder.icPerson.setVisibility(View.VISIBLE);
                    }
                    holder.recDownload.setText(formatDownloadCount(downloadCount));
                }

                if (holder.recBar != null) {
                    try {
                        holder.recBar.setStepSize(0.5f);
                        // A non-numeric rating leaves the bar at whatever value the recycled row
                        // had. With a 0.5 step size, ratings show in half stars.
                        holder.recBar.setRating(Float.parseFloat(rating));
                    } catch (NumberFormatException e) {}
                }
                holder.recTitle.setText(title);
                // Clears the recycled row's old icon before Picasso shows the loading placeholder
                // and fetches iconUrl.
                holder.recIcon.setImageBitmap(null);
                Picasso.get().load(iconUrl).placeholder(R.drawable.image_loading).into(holder.recIcon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerItemListener != null) {
                            recyclerItemListener.onItemClicked(v, gameJO);
                        }
                    }
                });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            items.get(position);
            return GAME_ITEM_VIEW_TYPE;
        }

        @Override public int getItemCount() {
            return items.size();
        }

        protected static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView recIcon;
            public TextView recTitle;
            public RatingBar recBar;
            public TextView recDownload;
            public ImageView icPerson;
            public TextView recNew;

            public ViewHolder(View vi) {
                super(vi);
                recIcon = vi.findViewById(R.id.icon_gameitem);
                recTitle = vi.findViewById(R.id.title_gameitem);
                recBar = vi.findViewById(R.id.rating_rec);
                recDownload = vi.findViewById(R.id.download_count);
                icPerson = vi.findViewById(R.id.ic_person);
                recNew = vi.findViewById(R.id.new_rec);
            }
        }

        /**
         * Parses the count and groups its digits by the default locale, so "12345" becomes
         * "12,345" in English. Non-numeric input shows "0".
         */
        private String formatDownloadCount(String downloadCount) {
            int count = 0;
            try {
                count = Integer.parseInt(downloadCount);
            } catch (NumberFormatException e) {

            }
            return String.format("%,d", count);
        }
    }
}
