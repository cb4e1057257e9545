/*
 * Collects a fixed number of form fields, posts them URL-encoded to a URL on an AsyncTask, and
 * passes the response body or the error text to a registered listener. Fill the fields with
 * setupValues and set the listener before calling startConnection, because onPreExecute reads the
 * listener as soon as the task starts. The background step writes the shared result field, and the
 * main-thread callbacks read it back. onStop runs on success and onError after any exception.
 */
package net.pelrolio.usetoconnect;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserConnection {


    ConnectionStatusListener listener;
    String result = null,url;
    int count = 0;
    String[] ids, values;
    int length, set;
    private static final int RESULT_OK = 1;

    public UserConnection(int length) {
        this.length = length;
        // Used only as the initial capacity of the pair list in doInBackground; it does not limit
        // how many pairs are sent.
        set = length + 2;
        ids = new String[length];
        values = new String[length];
    }

    /**
     * Stores pairs in call order, and any pair past length is logged and dropped. doInBackground
     * sends all length slots, so every slot should be filled before starting.
     */
    public void setupValues(String id, String value) {
        if (count < length) {
            ids[count] = id;
            values[count] = value;
            count++;
        } else {
            Log.e("Adding item error", "Length of the UserConnection is " + length +" to add more items please increase length");
        }
    }

    public void setConnectionStatusChanged(ConnectionStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Returns RESULT_OK at once, before the request runs, so the value says nothing about the
     * outcome; that arrives only through the listener.
     */
    public int startConnectionForResult(String eurl) {
    	this.url = eurl;
        new server().execute();
        return RESULT_OK;
    }

    public void startConnection(String eurl) {
    	this.url = eurl;
        new server().execute();
    }

    class server extends AsyncTask<Void,Void,String> {
        /**
         * 0 by default. doInBackground sets it to 1 when any exception is caught, and
         * onPostExecute uses it to choose between onStop and onError.
         */
        int error=0;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("res", UserConnection.this.result);
            if(error == 0) {
                if (listener != null) {
                    listener.onStop(UserConnection.this.result);
                }
            }else if(error == 1){
                if(listener != null){
                    listener.onError(UserConnection.this.result);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(listener != null){
                listener.onStart("Connecting url " + UserConnection.this.url);
            }
        }

        protected void onProgressUpdate(String... prog){
           if(listener != null){
               listener.onProgressUpdate(Integer.parseInt(prog[0]));
           }
        }

        @Override
        protected String doInBackground(Void... param) {
            // Each request gets a new client, and the finally block shuts down its connection
            // manager whether the post succeeded or threw.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(set);
                for(int i=0;i< length;i++) {
                    nameValuePairs.add(new BasicNameValuePair(ids[i], values[i]));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
            } catch (Exception e) {
            	// Falls back to toString when the exception has no message, so onError still gets
            	// descriptive text.
            	result = e.getMessage() != null ? e.getMessage() : e.toString();
            	error=1;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }
        
    }
}
