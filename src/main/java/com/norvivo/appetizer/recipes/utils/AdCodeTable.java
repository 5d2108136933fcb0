package com.norvivo.appetizer.recipes.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCodeTable {

    /**
     * Static, so every instance and the static getters share the last parsed table.
     */
    private static JSONArray jaAdCodeTable;
    
    /**
     * Only ever appended to, so a second successful response adds its native entries again as
     * duplicates.
     */
    private static JSONArray jaNativeAdCodeTable = new JSONArray();

    /**
     * Runs from onPostExecute, so on the main thread; any JSON error leaves the state LOAD_ERROR,
     * though entries parsed before the error stay in the tables.
     */
    PTResponseHandler getAdCodeResposneHandler = new PTResponseHandler() {

        @Override
        public void handle(String received) {
            PTLogger.logd("PTLog", "getAdCodeResposneHandler received=" + received);
            try {
                jaAdCodeTable = new JSONArray(received);
                for (int i = 0; i < jaAdCodeTable.length(); i++) {
                    JSONObject jo = jaAdCodeTable.getJSONObject(i);
                    PTLogger.logd("PTLog", "adcode_table jo=" + jo.toString());
                    // Entries with no format or a null format are kept only in the full table.
                    if(!jo.isNull("format")){
                        if(jo.getString("format").equals("native")){
                            jaNativeAdCodeTable.put(jo);
                        }
                    }
                }
                _state = ADCODETABLE_STATE.LOAD_SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
                _state = ADCODETABLE_STATE.LOAD_ERROR;
            }
        }
    };

    /**
     * Called when both addresses fail, so the table's waiters stop waiting.
     */
    PTResponseHandler getAdCodeErrorHandler = new PTResponseHandler() {

        @Override
        public void handle(String received) {
            _state = ADCODETABLE_STATE.LOAD_ERROR;
        }
    };

    public enum ADCODETABLE_STATE {
        NOT_LOADED, LOADING, LOAD_SUCCESS, LOAD_ERROR
    }

    /**
     * Moves NOT_LOADED to LOADING in init, then to LOAD_SUCCESS or LOAD_ERROR in the handlers; a
     * request that never calls back leaves it LOADING.
     */
    private ADCODETABLE_STATE _state = ADCODETABLE_STATE.NOT_LOADED;

    private AdCodeTable() {
    }

    // single instance
    private static AdCodeTable _instance = null;

    /**
     * Lazy and unsynchronized, so it assumes calls from a single thread.
     */
    public static AdCodeTable getInstance() {
        if (_instance == null) {
            _instance = new AdCodeTable();
        }
        return _instance;
    }

    public ADCODETABLE_STATE getState() {
        return _state;
    }

    public JSONArray getJaAdCodeTable() {
        return jaAdCodeTable;
    }
    
    public JSONArray getJaNativeAdCodeTable() {
    	return jaNativeAdCodeTable;
    }

    /**
     * Runs at most once per process: any state other than NOT_LOADED, including LOAD_ERROR, makes
     * it return without a request.
     */
    public void init() {
        if (_state == ADCODETABLE_STATE.NOT_LOADED) {
            _state = ADCODETABLE_STATE.LOADING;
            String ad_id = PTStat.getInstance().getAdPublisher();
            String channel_id = PTStat.getInstance().getMChannelId();
            String game_id = PTStat.getInstance().getMGameId();
            PTHttpClient httpClient = new PTHttpClient();

            String region_id = PTStat.getInstance().getMRegionId();
            String packageName = PTStat.getInstance().getMPackageName();
            String encoded_urlFile = "42060b1d24001b1d030529080b00301b0307070e48151b04";
            // Values are joined without URL encoding; the whole string is encoded later by
            // sendEncodedHttpRequest.
            final String data = "game_id=" + game_id + "&ad_id=" + ad_id + "&channel_id=" + channel_id + "&version=" + PTStat.getInstance().getMVersion() 
            		+ "&showad=" + PTStat.getInstance().getMShowAd() 
            		+ "&region_id=" + region_id + "&device=" + PTStat.getInstance().getMDeviceId()
                    + "&timeSinceFirstLaunch=" + PTStat.getInstance().getMTimeSinceFirstLaunch()
                    + "&launcherPackageName=" + packageName + "&secondSinceBuild=" + PTStat.getInstance().getSecondSinceBuild()
                    + "&referrer=" + PTStat.getInstance().getReferrer()
                    ;

            String url = PTStringEncoder.getInstance().pop(AdConstants.ENCODED_BASE_AD_URL)
            		+ PTStringEncoder.getInstance().pop(encoded_urlFile);
            String backupUrl = PTStringEncoder.getInstance().pop(AdConstants.ENCODED_BACKUP_AD_URL)
            		+ PTStringEncoder.getInstance().pop(encoded_urlFile);
            if (PTStat.getServerUrl() != null) url = backupUrl = PTStat.getServerUrl() + "/config";
            httpClient.setResponseHandler(getAdCodeResposneHandler);
            httpClient.setErrorResponseHandler(getAdCodeErrorHandler);
            // "ad_type" is the expected pattern, so a body without it counts as a failure and the
            // backup URL is tried.
            httpClient.sendEncodedHttpRequest(url, data, backupUrl, "ad_type");
        }
    }
    
    /**
     * Defaults to true while the table is missing, empty or lacks the key.
     */
    public static boolean getIsUnderCensor() {
    	return getAdCodeTableConfigBoolean("is_under_censor", true);
    }

    /**
     * Returns the key from the first config entry that has it; a value that is not a boolean is
     * logged and the search moves on to later entries.
     */
    public static boolean getAdCodeTableConfigBoolean(String key, boolean default_value) {
        AdCodeTable adcodetable = getInstance();
        if (adcodetable != null) {
            JSONArray ja = adcodetable.getJaAdCodeTable();
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
                            if (jo.has(key)) {
                            	boolean ret = jo.getBoolean(key);
                            	if (ret) {
                            		return true;
                            	} else {
                            		return false;
                            	}
                            }
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
        return default_value;
    }

    public static int getAdCodeTableConfigInt(String key, int default_value) {
        AdCodeTable adcodetable = getInstance();
        if (adcodetable != null) {
            JSONArray ja = adcodetable.getJaAdCodeTable();
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
                            if (jo.has(key)) {
                            	return jo.getInt(key);
                            }
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
        return default_value;
    }
    
    public static String getAdCodeTableConfigString(String key, String default_value) {
        AdCodeTable adcodetable = getInstance();
        if (adcodetable != null) {
            JSONArray ja = adcodetable.getJaAdCodeTable();
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
                            if (jo.has(key)) {
                                return jo.getString(key);
                            }
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
        return default_value;
    }
    
    public static JSONArray getAdCodeTableConfigJSONArray(String key) {
        AdCodeTable adcodetable = getInstance();
        if (adcodetable != null) {
            JSONArray ja = adcodetable.getJaAdCodeTable();
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
                            if (jo.has(key)) {
                                return jo.getJSONArray(key);
                            }
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns fs_show_chance from the first config entry that has it, or 0 if none does.
     */
    public static int getFSShowChance() {
        AdCodeTable adcodetable = getInstance();
        if (adcodetable != null) {
            JSONArray ja = adcodetable.getJaAdCodeTable();
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
                            if (jo.has("fs_show_chance")) {
                                return jo.getInt("fs_show_chance");
                            }
                        }
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }
    
    public static int getTryGameDays() {
		AdCodeTable adcodetable = getInstance();
	    if (adcodetable != null) {
	    JSONArray ja = adcodetable.getJaAdCodeTable();
	        if (ja != null && ja.length() != 0) {
		        for (int i = 0; i < ja.length(); i++) {
		            try {
		                JSONObject jo = ja.getJSONObject(i);
		                if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
		                    if (jo.has("try_game_days")) {
		                        return jo.getInt("try_game_days");
		                    }
		                }
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            }
		        }
		    }
	    }
	    return 0;
	}
    
    /**
     * An empty string gives a one-element array holding "", and "a,b" gives {"a","b"}; null means
     * no config entry has the field.
     */
    public static String[] getStringArray(String configField){
		AdCodeTable adcodetable = getInstance();
		if (adcodetable != null) {
		JSONArray ja = adcodetable.getJaAdCodeTable();
			if (ja != null && ja.length() != 0) {
				for (int i = 0; i < ja.length(); i++) {
					try {
						JSONObject jo = ja.getJSONObject(i);
						if (jo.has("ad_type") && "config".compareToIgnoreCase(jo.getString("ad_type")) == 0) {
							if (jo.has(configField)) {
								String value =jo.getString(configField);
								String[] values=null;
								if(value!=null) {
									values=value.split(",");
								}
								return values;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
