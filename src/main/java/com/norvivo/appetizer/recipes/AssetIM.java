/*
 * Lazily created process-wide singleton that decodes bitmaps from the app's assets. init must run
 * first (App.onCreate calls it), because createAssetsBitmap reads the stored context.
 */
package com.norvivo.appetizer.recipes;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AssetIM {
    private static AssetIM instance = null;
    private Context mContext = null;

    private AssetIM() {
    }

    public static AssetIM getInstance() {
        if (instance == null) {
            instance = new AssetIM();
        }
        return instance;
    }

    public void  init(Application app) {
        // Keeps the application context rather than the object passed in, so the singleton never
        // holds on to a screen.
        mContext = app.getApplicationContext();
    }

    /**
     * Any failure, including a missing asset, falls back to the placeholder drawable.
     */
    public Bitmap createAssetsBitmap(String filename) {
        Bitmap bitmap = null;
        try{
            AssetManager assetManager = mContext.getAssets();
            InputStream in = assetManager.open(filename);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }catch(Exception e) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder300x200);
        }
        return bitmap;
    }
}
