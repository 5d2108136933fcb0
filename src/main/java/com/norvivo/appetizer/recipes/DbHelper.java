/*
 * Singleton that keeps the App context and stores two small pieces of state in the private
 * "behindgame" preferences file. The first is the version code for which the database was last
 * marked current. The second is a list of featured post ids, kept as one string in which each id
 * is preceded by a comma. Featured ids are turned into Post rows through the App's DaoSession.
 * onCreate(App) must run before the other public methods, because they use mContext without a null
 * check.
 */
package com.norvivo.appetizer.recipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.data.PostDao;

import java.util.ArrayList;
import java.util.List;


public class DbHelper {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static DbHelper instance = null;
    private App mContext;

    private DbHelper(){
    }

    public static DbHelper getInstance(){
        if(instance == null){
            instance = new DbHelper();
        }
        return instance;
    }


    /**
     * Returns the installed package's versionCode. Returns -1 if mContext is unset or if the
     * package lookup throws NameNotFoundException.
     */
    private int getVersion(){

        int version = -1;
        if( mContext != null) {
             PackageInfo pInfo = null;
            try {
                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                version = pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(getClass().getSimpleName(),"Name not found",e);
            }
        }

        return version;
    }

    public boolean needOverideDb(){
        SharedPreferences sp = mContext.getSharedPreferences(
                "behindgame", Context.MODE_PRIVATE);
        // The stored value defaults to 0 on first run. With version code 5, for example, 5 != 0
        // gives true, so the database is overridden once until setDbUpdated stores 5.
        int db = sp.getInt("db_version", 0);
        if( getVersion() != db){
            return true;
        }
        return false;
    }

    public void setDbUpdated(){
        SharedPreferences sp = mContext.getSharedPreferences(
                "behindgame", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the stored version is on disk before this method
        // returns.
        sp.edit().putInt("db_version", getVersion()).commit();
    }

    public void onCreate(App app){
        mContext = app;
    }

    /**
     * Adds pid to the front of the list only if it is absent. For example, stored ",a,b" with pid
     * "c" becomes ",c,a,b", so the newest ids come first, and a duplicate pid leaves the stored
     * string unchanged.
     */
    public void setFeatured(String pid){
        boolean found = false;
        List<String> ids = getFeaturedIds();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(",").append(id);
            if(id.equals(pid)){
                found = true;
            }
        }

        if(! found){
            String newfids = "," + pid + sb.toString();
            SharedPreferences sp = mContext.getSharedPreferences(
                    "behindgame", Context.MODE_PRIVATE);
            sp.edit().putString("featuredids", newfids).commit();
        }
    }

    /**
     * Rebuilds the string without any entry equal to pid. The string is written back even if pid
     * was not found, and removing the last id stores "".
     */
    public void removeFeatured(String pid) {
        List<String> ids = getFeaturedIds();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if(!id.equals(pid)){
                sb.append(",").append(id);
            }
        }

        SharedPreferences sp = mContext.getSharedPreferences(
                "behindgame", Context.MODE_PRIVATE);
        sp.edit().putString("featuredids", sb.toString()).commit();
    }

    /**
     * Runs one query per id, in stored order. Ids with no matching Post row are skipped rather
     * than returned as null.
     */
    public List<Post> queryFeatured(){
        List<Post> posts = new ArrayList<>();
        List<String> ids = getFeaturedIds();
        Post post = null;
        DaoSession session = mContext.getDaoSession();
        for (String pid : ids) {
            post = session.getPostDao().queryBuilder().where(PostDao.Properties.Pid.eq(pid)).build().unique();
            if(post != null){
                posts.add(post);
            }
        }
        return posts;
    }

    public List<String> getFeaturedIds(){
        SharedPreferences sp = mContext.getSharedPreferences(
                "behindgame", Context.MODE_PRIVATE);
        String features = sp.getString("featuredids","");

        List<String> list = new ArrayList<>();
        if(features != null && !features.trim().equals("")){
            // stored ids start with a leading comma
            String[] text = features.substring(1).split(",");
            // Empty pieces are dropped, so stray doubled commas in the stored string do not yield
            // blank ids.
            for (String str : text) {
                if(!str.equals("")){
                    list.add(str);
                }
            }
        }
        return list;
    }

}
