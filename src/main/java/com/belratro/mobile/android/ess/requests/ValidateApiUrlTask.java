/*
 * Downloads a versions document from the base URL on a background thread and reads the first
 * android element that comes after an ess element. It records that element's version strings in
 * ESSPreferences and compares them with the installed versionName. onPostExecute then hands one of
 * four result codes to the listener on the UI thread. Any failure, including a document with no
 * matching element, gives RESULT_FAIL. getUrlData ties the HTTP connection manager's shutdown to
 * closing the returned stream.
 */
package com.belratro.mobile.android.ess.requests;

import android.os.AsyncTask;
import android.util.Log;

import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ValidateApiUrlTask extends AsyncTask<String, String, Integer>{
    public static final int RESULT_SUCCESS = 100;
    public static final int RESULT_FAIL = 101;
    public static final int RESULT_INCOMPATIBLE = 102;
    public static final int RESULT_MANDATORY_UPDATE = 103;
    /**
     * May be null, in which case the result is dropped.
     */
    private OnApiUrlValidationCompleteListener mApiUrlValidationCompleteListener;

    public interface OnApiUrlValidationCompleteListener{
        void OnApiUrlValidationComplete(int validationResult);
    }

    public ValidateApiUrlTask(OnApiUrlValidationCompleteListener listener){
        this.mApiUrlValidationCompleteListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * strings[0] is the base URL, and "/versions.xml" is appended as is, so base "X" becomes
     * "X/versions.xml".
     */
    @Override
    protected Integer doInBackground(String... strings) {
        InputStreamReader reader = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            reader = new InputStreamReader(getUrlData(strings[0] + "/versions.xml"));
            parser.setInput(reader);
            // Set by any ess start tag met earlier in document order and never reset. An android
            // tag before the first ess tag is skipped.
            boolean essXML = false;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if(parser.getEventType() == XmlPullParser.START_TAG) {
                    if(parser.getName().equals("ess"))
                        essXML = true;
                    else if(parser.getName().equals("android") && essXML) {
                        // The identifier attribute is used as the minimum version, and the version
                        // attribute as the newer, recommended one.
                        String minimumVersion = parser.getAttributeValue(null, "identifier");
                        String requiredVersion = parser.getAttributeValue(null, "version");
                        String currentVersion = ESSApplication.getAppContext().getPackageManager().getPackageInfo(ESSApplication.getAppContext().getPackageName(), 0).versionName;

                        Log.i("ESS.Android", "RequiredVersion: " + requiredVersion);
                        Log.i("ESS.Android", "CurrentVersion: " + currentVersion);

                        // Only a non-empty value is stored, and only when it differs from what
                        // ESSPreferences already holds.
                        if(requiredVersion != null && !requiredVersion.equals("")) {
                            if (!ESSPreferences.latestUpdate().equals(requiredVersion))
                                ESSPreferences.setLatestUpdate(requiredVersion);
                        }

                        if(minimumVersion != null && !minimumVersion.equals("")) {
                            if (!ESSPreferences.latestMinimumUpdate().equals(minimumVersion))
                                ESSPreferences.setLatestMinimumUpdate(minimumVersion);
                        }


                        // If the identifier attribute is missing, versionCompare splits null and
                        // throws, which ends in RESULT_FAIL. Example: current "1.4.2" against
                        // minimum "1.5" differs at index 1 (4 < 5), so the result is -1 and a
                        // mandatory update.
                        if(versionCompare(currentVersion, minimumVersion) < 0) {
                            Log.i("ESS.Android", "Application must be updated!");
                            return RESULT_MANDATORY_UPDATE;
                        } else if(versionCompare(currentVersion, requiredVersion) < 0) {
                            Log.i("ESS.Android", "Application should be updated!");
                            return RESULT_INCOMPATIBLE;
                        }
                        Log.i("ESS.Android", "Application can be used");
                        // The first qualifying android tag decides the result, and later ones are
                        // never read.
                        return RESULT_SUCCESS;
                    }
                }
                parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader closes the wrapped stream from getUrlData, which also
                    // shuts down its connection manager.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Also reached when the document ends without an android tag after an ess tag.
        return RESULT_FAIL;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(mApiUrlValidationCompleteListener != null)
            mApiUrlValidationCompleteListener.OnApiUrlValidationComplete(result);
    }

    /**
     * Builds a new client for each call that speaks HTTP/1.1 with UTF-8 content and registers http
     * and https on the ports in HTTPRequestsHandler. The caller owns the returned stream and must
     * close it to release the connection manager.
     */
    public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {
        DefaultHttpClient client = null;

        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTPRequestsHandler.DEFAULT_HTTP_PORT));
        registry.register(new Scheme("https", sf, HTTPRequestsHandler.DEFAULT_HTTPS_PORT));

        final ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

        client =  new DefaultHttpClient(ccm, params);

        // Tracks whether ownership passed to the caller. If execute or getEntity throws, the
        // finally block shuts the manager down here instead.
        boolean returned = false;
        try {
            InputStream content = client.execute(new HttpGet(new URI(url))).getEntity().getContent();
            returned = true;
            // The wrapper shuts down the manager after closing the content, even when super.close
            // throws.
            return new FilterInputStream(content) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        ccm.shutdown();
                    }
                }
            };
        } finally {
            if (!returned)
                ccm.shutdown();
        }
    }

    public void setOnApiUrlValidationCompleteListener(OnApiUrlValidationCompleteListener listener){
        this.mApiUrlValidationCompleteListener = listener;
    }

    /**
     * Returns -1, 0 or 1. Segments are compared as integers, so "1.10" against "1.9" gives 1, not
     * the -1 a string comparison would give.
     */
    public static Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // Only a differing segment reaches the numeric parse, and a non-numeric one throws
        // NumberFormatException.
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);

        } else {
            // When one version is a prefix of the other, the longer one counts as newer: "1.2"
            // against "1.2.0" gives signum(2 - 3) = -1.
            return Integer.signum(vals1.length - vals2.length);
        }
    }
}
