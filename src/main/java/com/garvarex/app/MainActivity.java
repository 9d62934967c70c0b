/*
 * Shows video playlists in a list with thumbnails, and loads banner and full-screen ads. Picking a
 * dropdown entry in the action bar starts MyAsyncTask, which fetches and parses one page of the
 * playlist's JSON feed into listLinkView and urls. It then starts DownloadImageTask, which fetches
 * the thumbnails, appends them to bitmaps and attaches a fresh LinkViewAdapter to the list. The
 * load button asks for the next page of the same playlist and follows the same path, so
 * listLinkView and bitmaps grow together, one entry per row. All these shared lists are read and
 * changed only on the main thread, in callbacks and onPostExecute.
 */
package com.garvarex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    /**
     * Three lists kept in step: listLinkView holds the rows, urls holds the thumbnail addresses of
     * the page being parsed, and bitmaps holds the downloaded images at the same index as their
     * rows.
     */
    ArrayList<LinkView> listLinkView = new ArrayList<LinkView>();
    ArrayList<String> urls = new ArrayList<String>();
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Author of the whole feed, set by the last parsed page and shown on every row, not per video.
     */
    String theAuthor=null;
    ListView list;
    ProgressBar loader;
    LinkViewAdapter listAdapter;
    MyAsyncTask myAsyncTask;
    DownloadImageTask downloadImageTask;
    Button loadBtn;
    String playlistCode;
    private InterstitialAd interstitial ;
    List<String> dropdownCode=new ArrayList<String>();
    List<String> dropdownName=new ArrayList<String>();
/**
 * Page size and 1-based start index of the current page. Selecting a playlist resets startIndeks
 * to 1, and each load-button press adds 45: 1, 46, 91 and so on.
 */
int maxResults=45,startIndeks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //Full screen ads
        try {
            // Ad setup is wrapped so that a failure here does not stop the dropdown and list from
            // being set up below.
            interstitial=new InterstitialAd(this);
            String interestial_unit_id=getString(R.string.interestial_ad_unit_id);
            interstitial.setAdUnitId(interestial_unit_id);
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
            // Load ads into Banner Ads1
            AdView mAdView = (AdView) this.findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
        // dropdownName and dropdownCode are parallel: the dropdown shows the names, and the
        // selected position indexes the code list. A new choice must be added to both, in the same
        // order.
        dropdownName.add("Cartoons");
        dropdownCode.add("PLmok3uIs0I8SSmGNH0vcPrk4ss1P7eQB0");

        dropdownName.add("Old Good Movies");
        dropdownCode.add("PL5B477C09D3D603E3");

        dropdownName.add("Classic Movies");
        dropdownCode.add("PLmok3uIs0I8Sgi3WnHTBBuGSqEauNN4jx");

        dropdownName.add("Christmas Movies");
        dropdownCode.add("PLmok3uIs0I8QFhZWlCRB-d9Sk5dMlcJ4k");

        dropdownName.add("Movies Video Clips");
        dropdownCode.add("PLhGJQXZE0Pfv2e_YqwfAc7aPr9Jy-Ou84");

        dropdownName.add("Latest Added Movies ");
        dropdownCode.add("PLhGJQXZE0PftA4ywyTdFqgDiuIZX_JP5S");

        // Set up the dropdown list navigation in the action bar.
        SpinnerAdapter mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,dropdownName);

        ActionBar.OnNavigationListener mNavigationCallback = new ActionBar.OnNavigationListener() {


            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // A new selection restarts paging at the first entry, and the first request omits
                // start-index.
                startIndeks=1;
                String stringUrl = "http://gdata.youtube.com/feeds/api/playlists/" +dropdownCode.get(itemPosition) + "?max-results="+maxResults+"&alt=json";
                playlistCode=dropdownCode.get(itemPosition);
                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // What the previous choice is still loading is dropped, not appended to this one.
                if(myAsyncTask!=null){myAsyncTask.cancel(true);}
                if(downloadImageTask!=null){downloadImageTask.cancel(true);}
                // With no active connection no task starts, so the list stays empty and the loader
                // is hidden below.
                if (networkInfo != null && networkInfo.isConnected()) {
                    myAsyncTask = new MyAsyncTask();
                    myAsyncTask.execute(stringUrl);
                }

                // Clearing after execute is still in time: onPostExecute runs on the main thread,
                // so it cannot fill these lists until this callback has returned.
                listLinkView.clear();
                urls.clear();
                bitmaps.clear();

                // The list, loader and button fields are looked up here because the tasks'
                // onPostExecute methods use them. Tasks start only from this callback or from the
                // button listener set in it, so these fields are assigned first.
                list = (ListView) findViewById(R.id.listView);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent myIntent = new Intent(MainActivity.this, Video.class);
                            String s=listLinkView.get(position).getLink();
                            myIntent.putExtra("reallink",s);
                            // video id: the text between "v=" and the next "&"
                            myIntent.putExtra("link",s.substring(s.indexOf("v=")+2,s.indexOf("&")));
                        startActivity(myIntent);
                        }

                    });
                loader = (ProgressBar) findViewById(R.id.mainProgressBar);
                // The loader shows only while a request runs to hide it.
                loader.setVisibility(networkInfo != null && networkInfo.isConnected() ? View.VISIBLE : View.GONE);
                loadBtn=(Button) findViewById(R.id.loadButton);
                // A button disabled when an earlier playlist ran out of entries becomes usable
                // again for the new one.
                if(loadBtn.isEnabled()==false){
                loadBtn.setEnabled(true);}
                // Setting a new listener replaces the one from an earlier selection, so the button
                // always pages the playlist chosen last through playlistCode.
                loadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves to the next page before the URL is built, so the first press asks
                        // for start-index 46.
                        startIndeks=startIndeks+maxResults;
                        loader = (ProgressBar) findViewById(R.id.mainProgressBar);
                        loader.setVisibility(View.VISIBLE);
                         String stringUrl = "http://gdata.youtube.com/feeds/api/playlists/" +playlistCode + "?max-results="+maxResults+
                                 "&start-index="+startIndeks+"&alt=json";

                        ConnectivityManager connMgr = (ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            myAsyncTask = new MyAsyncTask();
                            myAsyncTask.execute(stringUrl);
                        } else {
                            loader.setVisibility(View.GONE);
                        }

                    }
                });
                return false;
            }

        };

            final ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setListNavigationCallbacks(mSpinnerAdapter, mNavigationCallback);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds rows of the shared listLinkView, so every entry added to that list is seen by the
     * adapter that is set next.
     */
    public class LinkViewAdapter extends ArrayAdapter<LinkView>{

        public LinkViewAdapter(){
            super(MainActivity.this,R.layout.activity_list_item,listLinkView);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View itemView=convertView;
            // Rows are recycled: convertView is reused when present, and each text and image is
            // set again below, so nothing from an earlier row is left.
            if(itemView==null){
                itemView=getLayoutInflater().inflate(R.layout.activity_list_item,parent,false);
            }
                    //the data
            LinkView currentView=listLinkView.get(position);
                    //fill title
            TextView theTitle = (TextView) itemView.findViewById(R.id.titleTextView);
            theTitle.setText(currentView.getTitle());
                    //fill author
            TextView theAuthors=(TextView) itemView.findViewById(R.id.authorTextView);
            theAuthors.setText(theAuthor);
                    //fill view counts
            TextView theViews=(TextView) itemView.findViewById(R.id.viewsTextView);
            theViews.setText(currentView.getViews());
            ImageView artImage =(ImageView) itemView.findViewById(R.id.listImageView);
            // bitmaps can be shorter than listLinkView. The catch clears the image of rows that have
            // none yet, so a reused view shows no other row's image.
            try{artImage.setImageBitmap(bitmaps.get(position));}catch (Exception e){artImage.setImageBitmap(null);e.printStackTrace();}

            return itemView;
        }
    }

    /**
     * Fetches one page of the feed. The parsed feed and entries go into the fields below, not into
     * the return value, which is always null. onPostExecute reads them on the main thread.
     */
    public class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(new URI(uri[0]));
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                InputStream is = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line);
                }
                httpClient.getConnectionManager().shutdown();
                JSONObject jObject = new JSONObject(sBuilder.toString());
                // entry is set only when the feed has entries. A page past the end, or any
                // exception above this point, leaves it null, and onPostExecute then takes its
                // else branch.
                feed=jObject.getJSONObject("feed");
                if(feed.has("entry")){
                    entry = feed.getJSONArray("entry");}
                // The author is read after entry is set, so a feed without an author still keeps
                // its entries.
                JSONArray authorArray= feed.getJSONArray("author");
                JSONObject authorItem=authorArray.getJSONObject(0);
                JSONObject name=authorItem.getJSONObject("name");
                theAuthor=name.getString("$t");


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        JSONArray entry=null;
        JSONObject feed =null;

        @Override
        protected void onPostExecute(String result) {
            // Null entry means no more results or a failed request: the button is disabled so no
            // further pages are asked for, and the loader is hidden.
            if (entry != null) {
                urls.clear();
                for (int i = 0; i < entry.length(); i++) {

                    try {
                       JSONObject theObj = entry.getJSONObject(i);
                        JSONObject title = theObj.getJSONObject("title");
                        JSONObject theJasonMediaGroup=theObj.getJSONObject("media$group");
                        JSONArray thumbnails=theJasonMediaGroup.getJSONArray("media$thumbnail");
                        // Takes the second thumbnail. An entry lacking it or any other key throws,
                        // is logged, and adds nothing to listLinkView or urls.
                        JSONObject thumbnail=thumbnails.getJSONObject(1);
                        JSONObject ytstatistics=theObj.getJSONObject("yt$statistics");
                        JSONObject theLinkJason=theObj.getJSONArray("link").getJSONObject(0);
                        String imageUri =thumbnail.getString("url");
                        listLinkView.add(new LinkView(title.getString("$t"),ytstatistics.getString("viewCount"),theLinkJason.getString("href")));
                        // The url is added once the row is, so urls stays one per row.
                        urls.add(imageUri);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // An AsyncTask can run only once, so a new task is made for each page. It gets its
                // own copy of urls, which the main thread clears while it downloads.
                downloadImageTask=new DownloadImageTask();
                downloadImageTask.execute(new ArrayList<String>(urls));
            } else {
                loadBtn=(Button) findViewById(R.id.loadButton);
                loadBtn.setEnabled(false);

                loader.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Downloads the thumbnails one after another on a background thread and then hands the whole
     * batch to the main thread at once.
     */
    private class DownloadImageTask extends AsyncTask<ArrayList<String>, Void, ArrayList<Bitmap>> {
        @Override
        protected ArrayList<Bitmap> doInBackground(ArrayList<String>... param) {

           ArrayList<String> thumbnailUrls = param[0];
          ArrayList<Bitmap> images = new ArrayList<Bitmap>();
                // Each URL has its own try. A failed download keeps its place as null, so the
                // bitmaps stay one per row.
                for (int  i=0;i<thumbnailUrls.size();i++) {
                    try {
                        InputStream in = new URL(thumbnailUrls.get(i)).openStream();
                        // decodeStream gives null for data it cannot decode, which also keeps the
                        // slot in place.
                        images.add(BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                        images.add(null);
                    }
                }
                return images;
            }


        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            // Appends rather than replaces, so bitmaps for later pages follow those of earlier
            // pages, matching how rows are appended to listLinkView.
            for (int i=0;i<result.size();i++){
                bitmaps.add(result.get(i));
            }
            loader.setVisibility(View.GONE);
            // A new adapter is set after each batch, so the list shows the new rows and images
            // only once their thumbnails are done.
            listAdapter=new LinkViewAdapter();
            list.setAdapter(listAdapter);
        }
    }

public void displayInterstitial(){
    // Shows the full-screen ad only if it has finished loading; otherwise nothing happens.
    if (interstitial.isLoaded()) {
        interstitial.show();
    }
}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling, so the ad is shown as the user leaves the screen.
        displayInterstitial();
    }
}
