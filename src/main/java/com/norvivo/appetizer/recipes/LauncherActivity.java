/*
 * Launch screen that records a launch stat, then polls the AdCodeTable singleton until loading has
 * either succeeded or failed. In both cases it forwards the linkType and linkId extras to
 * MainActivity and finishes itself. Polling runs through a Handler on the main thread. onDestroy
 * removes any pending poll, so a late poll cannot start MainActivity after this activity is gone.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTStat;

public class LauncherActivity extends BaseActivity {

    private static final String TAG = "LauncherActivity";
    private int tasksCount = 3;


    private String linkType = null;
    private String linkId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        linkType = getIntent().getStringExtra("linkType");
        linkId = getIntent().getStringExtra("linkId");

        PTStat.getInstance().sendStat(PTStat.action_launch);

        // The first state check runs after 10 ms, so the layout is set before polling begins.
        waitAdCodeTableHandler.postDelayed(task, 10);

    }


    private final Handler waitAdCodeTableHandler = new Handler();

    /**
     * Polls every 500 ms while the table is NOT_LOADED or LOADING; on LOAD_SUCCESS or LOAD_ERROR it
     * moves on to MainActivity.
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if(AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_SUCCESS){

                waitAdCodeTableHandler.removeCallbacks(task);

                initAfterAdCodeTable();

            }else if(AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.NOT_LOADED
                    || AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOADING ){
                // Keeps re-posting itself for as long as the state stays NOT_LOADED or LOADING.
                waitAdCodeTableHandler.postDelayed(this, 500);
            }else if(AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR){
                initAfterAdCodeTable();
            }
        }
    };

    /**
     * The extras are passed on as read, including null when the launching intent had none.
     * finish() takes this screen off the back stack, so pressing Back from MainActivity does not
     * return here.
     */
    private void initAfterAdCodeTable() {

        Intent mainIntent = new Intent();
        mainIntent.setClass(this,MainActivity.class);
        mainIntent.putExtra("linkType", linkType);
        mainIntent.putExtra("linkId", linkId);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so that it cannot run initAfterAdCodeTable on a destroyed
        // activity.
        waitAdCodeTableHandler.removeCallbacks(task);
    }


}
