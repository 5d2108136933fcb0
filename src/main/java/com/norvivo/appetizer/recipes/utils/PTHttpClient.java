package com.norvivo.appetizer.recipes.utils;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class PTHttpClient {


    PTResponseHandler mhandler;
    PTResponseHandler mErrorResponseHandler;

    String mUrl;
    String mBackupUrl = null;

    String mData;
    String mExpectedPattern = null;

    String mReceived;
    String mErrorMsg = null;

    public void setResponseHandler(PTResponseHandler handler) {
        if (null != handler) {
            this.mhandler = handler;
        }
    }

    public void setErrorResponseHandler(PTResponseHandler handler) {
        if (null != handler) {
            this.mErrorResponseHandler = handler;
        }
    }

    public void sendHttpRequest(String url, String data) {
        sendHttpRequest(url, data, null, null);
    }

    public void sendEncodedHttpRequest(String url, String data) {
        sendEncodedHttpRequest(url, data, null, null);
    }

    /**
     * If encoding throws, the request is still sent with the bare "c=" body.
     */
    public void sendEncodedHttpRequest(String url, String data, String backupUrl, String expectedPattern) {
        String encoded_data = "c=";
        try {
            encoded_data += PTStringEncoder.getInstance().push(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sendHttpRequest(url, encoded_data, backupUrl, expectedPattern);
    }

    /**
     * Anything that is not an http or https URL is dropped with no handler call.
     */
    public void sendHttpRequest(String url, String data, String backupUrl, String expectedPattern) {
        if (null == url || url.length() == 0) {
            return;
        }

        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }

        this.mUrl = url;
        this.mData = data;
        this.mBackupUrl = backupUrl;
        this.mExpectedPattern = expectedPattern;

        // clear some variables
        this.mErrorMsg = null;

        // Request fields are instance state, so one client should not run two requests at once.
        new HttpTask().execute();
    }

    private class HttpTask extends AsyncTask<String, Integer, Long>  {
        @Override
        protected Long doInBackground(String... params) {
            boolean success = true;

            try {
                mReceived = getUrlContent(mUrl, mData);

                // An all-lowercase-hex body is taken as encoded and decoded; an empty body also
                // matches.
                if (mReceived.matches("^[0-9a-f]*$")) {
                    mReceived = PTStringEncoder.getInstance().pop(mReceived);
                }

                if (mExpectedPattern != null) {
                    if (mReceived.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1) {
                        success = false;
                    }
                }

            } catch (Exception e) {
                PTLogger.logd("PTLog", "HttpTask Exception " + e.getMessage() );
                success = false;
            }

            // main site is out, try backup site
            if (success) {
                return 0L;
            } else if (mBackupUrl == null) {
                PTLogger.logd("PTLog", "HttpTask Do not have backup url, so return");
                return -1L;
            }

            success = true;
            try {
                PTLogger.logd("PTLog", "HttpTask getting " + mBackupUrl);
                mReceived = getUrlContent(mBackupUrl, mData);

                if (mReceived.matches("^[0-9a-f]*$")) {
                    mReceived = PTStringEncoder.getInstance().pop(mReceived);
                }

                if (mExpectedPattern != null) {
                    if (mReceived.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1) {
                        PTLogger.logd("PTLog", "HttpTask mReceived != mExpectedPattern mExpectedPattern=" + mExpectedPattern + " mReceived =" + mReceived);
                        success = false;
                    }
                }

            } catch (Exception e) {
                PTLogger.logd("PTLog", "HttpTask Exception " + e.getMessage());
                success = false;
            }

            if (success) {
                PTLogger.logd("PTLog", "HttpTask mReceived = mExpectedPattern mExpectedPattern=" + mExpectedPattern + " mReceived =" + mReceived);
                return 0L;
            } else {
                PTLogger.logd("PTLog", "HttpTask backup url also failed, so return");
                return -1L;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected void onPostExecute(Long result) {
            // The error handler is passed mErrorMsg, which is always null here.
            if (0L == result && mhandler != null) {
                mhandler.handle(mReceived);
            } else if (result != 0L && mErrorResponseHandler != null) {
                mErrorResponseHandler.handle(mErrorMsg);
            }
        }
    }

    private String getUrlContent(String url_str, String data) throws MalformedURLException,
            IOException, ConnectException, SocketTimeoutException {
        URL url = new URL(url_str);
        URLConnection conn = url.openConnection();

        // Only a connect timeout is set, so a stalled read can block indefinitely.
        conn.setConnectTimeout(3000);

        conn.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
        writer.write(data);
        writer.flush();

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String str;
        String received = "";
        // readLine drops line breaks, so lines are joined with nothing between them.
        while ((str = reader.readLine()) != null) {
            received += str;
        }
        reader.close();
        writer.close();

        return received;
    }

	/**
	 * Runs both requests on the calling thread and never decodes hex; on total failure no handler
	 * is called.
	 */
	public void run() {
		boolean success = true;
        String received = "";
        // Looper.prepare throws if this thread already has a looper.
        Looper.prepare();

		try {
            received = getUrlContent(mUrl, mData);
            if (mExpectedPattern != null) {
                if (received.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1) {
                    success = false;
                }
            }

        } catch (Exception e) {
            success = false;
		}

        if (success) {
			if (mhandler != null)
				mhandler.handle(received);
            return;
		}

		// main site is out, try backup site
        if (mBackupUrl == null)
            return;

        success = true;
		try {
            received = getUrlContent(mBackupUrl, mData);

            if (mExpectedPattern != null) {
                if (received.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1) {
                    success = false;
                }
            }

		} catch (Exception e) {
            success = false;
		}

		if (success) {
			if (mhandler != null)
				mhandler.handle(received);
            return;
		}
	}

	/**
	 * Line breaks are dropped while reading; the stream is not closed here.
	 */
	public static String getHttpResponseBody(String url) throws IOException {
		// 使用 HttpURLConnection 類別連線網路
		HttpURLConnection urlConn = (HttpURLConnection) (new URL(url).openConnection());

		urlConn.setDoInput(true); // 接收網路伺服器回傳資料
		urlConn.setDoOutput(false); // 傳送給網路伺服器不需要資料內容
		urlConn.setRequestMethod("GET");
		urlConn.setReadTimeout(5000);
		urlConn.setConnectTimeout(5000);

		// 建立 StringBuffer 物件新增全部的回收訊息
		StringBuffer sb = new StringBuffer();

		// 使用 BufferedInputStream 接收後端傳回資料
		BufferedInputStream is = new BufferedInputStream(urlConn.getInputStream());
		// 讀取並放到 BufferedReader 裡
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		// 暫存每一行的資料用
		String inputLine;

		// 逐行讀取回收訊息並放到 StringBuffer 裡
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine);
		}
		return sb.toString();
	}    
}
