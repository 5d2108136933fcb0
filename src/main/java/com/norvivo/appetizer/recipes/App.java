/*
 * Application subclass that prepares shared services at process start and owns the app's greenDAO
 * session. onCreate runs its steps in a fixed order: the asset loader first, then DbHelper, then
 * the bundled SQLite database, which is copied from assets into the database directory when needed
 * and opened. Stats are initialised next, the install referrer is reported once, and the ad config
 * table is loaded last. Screens reach the DAO session through getDaoSession and report content
 * selection and navigation through the log methods, which forward to PTStat.
 */
package com.norvivo.appetizer.recipes;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.norvivo.appetizer.recipes.data.Category;
import com.norvivo.appetizer.recipes.data.DaoMaster;
import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.greendao.database.Database;

public class App extends MultiDexApplication {
	
    /**
     * One name serves as both the asset file name and the database file name under
     * getDatabasePath.
     */
    public String DB_NAME = "ga-db.db";
    /**
     * Stays null until initDatabase runs in onCreate, so getDaoSession returns null before that.
     */
    private DaoSession daoSession = null;

	@Override
	public void onCreate() {
		super.onCreate();

        AssetIM.getInstance().init(this);
        // DbHelper must be set up before initDatabase, because copyDataBase asks it whether the
        // database must be overwritten.
        DbHelper.getInstance().onCreate(this);
        initDatabase();
        PTStat.getInstance().init(this);
        // PTStat is initialised on the line above so that the referrer stat has somewhere to go.
        sendReferrer();
        PTLogger.logd("PTLog", "Application Launched");
        AdCodeTable.getInstance().init();
	}
 
    public void initDatabase() {
        // A failed copy is only logged; the open below still proceeds against whatever file is at
        // the database path.
        try {
            copyDataBase(DB_NAME);
        } catch (Exception e) {
            Log.e("Application", e.getMessage());
        }
 
        // The absolute path makes the helper open exactly the file that copyDataBase wrote.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, getDatabasePath(DB_NAME).getAbsolutePath(), null);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
 
    /**
     * Copies the bundled asset over the database file only when the file is missing or DbHelper
     * reports an override is due, then marks the database as updated. The input stream is opened
     * before the check and closed after it; an IOException mid-copy leaves both streams open and
     * the update mark unset.
     */
    private void copyDataBase(String dbname) throws IOException {
        InputStream myInput = getAssets().open(dbname);
        File outFile = getDatabasePath(dbname);
 
        // When needOverideDb is true, an existing database file is replaced by the bundled one,
        // and anything written to it locally is lost.
        if (!outFile.exists() || DbHelper.getInstance().needOverideDb()) {
            outFile.getParentFile().mkdirs();
            OutputStream myOutput = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            DbHelper.getInstance().setDbUpdated();
        }
        myInput.close();
    }

    public void logCategory(Category category) {
        // The label is built as type:id:name, so category id 12 named Salads is sent as
        // "category:12:Salads".
        PTStat.getInstance().sendStat("select_content", "category:" + category.getCid() + ":" + category.getName());
    }

    public void logPost(Post post) {
        PTStat.getInstance().sendStat("select_content", "post:" + post.getPid() + ":" + post.getTitle());
    }

    public void logNavigation(String nav) {
        PTStat.getInstance().sendStat("navigation", nav);
    }

    /**
     * Runs at most once per install, gated by the flag MyReferralReceiver stores. The raw referral
     * parameters are sent under action_refer, and the flag is set only after the send call
     * returns.
     */
    private void sendReferrer() {
        if (! MyReferralReceiver.isReferrerSent(this)) {
            String referral_params = MyReferralReceiver.retrieveReferralParams(this);
            String utm_source = MyReferralReceiver.parseReferralString(this, "utm_source");
            String utm_medium = MyReferralReceiver.parseReferralString(this, "utm_medium");
            String utm_term = MyReferralReceiver.parseReferralString(this, "utm_term");
            String utm_content = MyReferralReceiver.parseReferralString(this, "utm_content");
            String utm_campaign = MyReferralReceiver.parseReferralString(this, "utm_campaign");

            PTStat.getInstance().sendStat(PTStat.action_refer, referral_params);
            MyReferralReceiver.setReferrerSent(this, true);
        }
    }
}
