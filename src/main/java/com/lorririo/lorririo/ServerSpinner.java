/*
 * Keeps a map from server name to server address, read from a JSON string in preferences and shown
 * through the spinner's adapter. When nothing is saved, a built-in two-server list is stored and
 * used, together with a default index, name and address. The stored JSON must hold a "servers"
 * array whose entries carry string "name" and "ip" fields. downloadServerList requests a fresh
 * list over HTTP in the background and passes the response to ServerRefreshCallback along with
 * this spinner.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSpinner extends CustomSpinner{

    public ServerSpinner(Context context){
        super(context, "server");
    }
    /**
     * The layout-inflation constructor is the only one that attaches the select and long-click
     * listeners, so a spinner built in code with just a Context reacts to neither.
     */
    public ServerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, "server");

        setOnItemSelectedListener(new ServerSelectListener(this));
        setOnLongClickListener(new ServerLongClickListener(this));
    }

    @Override
    public SortedMap loadItems(){

        // An empty string is the marker for "nothing stored yet" and triggers the default list
        // below.
        String savedItems = preferences.getString(dataKey, "");
        // Nothing saved yet: fall back to the built-in server list and select its first entry
        if (savedItems.isEmpty() || savedItems == null) {
            savedItems = "{\"servers\": [\n" +
                    "            {\"name\": \"US server 1\", \"ip\": \"203.0.113.10\", \"count\": 3000},\n" +
                    "            {\"name\": \"France server\", \"ip\": \"203.0.113.20\", \"count\": 3000}\n" +
                    "            ]}";

            preferences.putString(dataKey, "{\"servers\": [\n" +
                    "            {\"name\": \"US server 1\", \"ip\": \"203.0.113.10\", \"count\": 3000},\n" +
                    "            {\"name\": \"France server\", \"ip\": \"203.0.113.20\", \"count\": 3000}\n" +
                    "            ]}");

            preferences.putInt(indexKey, 1);
            preferences.putString(nameKey, "US Server 1");
            preferences.putString(valueKey, "203.0.113.10");
        }

        try {
            // If the text is not a valid object with a "servers" array, this throws before items
            // is touched, so the previous entries stay and the adapter is not refreshed.
            JSONArray jsonArray = new JSONObject(savedItems).getJSONArray("servers");

            // a refreshed list replaces the old one, so servers it no longer has are dropped
            items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject server = jsonArray.getJSONObject(i);

                String ip = server.getString("ip");
                String name = server.getString("name");

                // Names are the keys, so a later entry with a duplicate name overwrites the
                // earlier one's address. An entry missing "ip" or "name" throws mid-loop, which
                // leaves items partly filled and skips populateAdapter.
                items.put(name, ip);
            }

            populateAdapter();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * The host comes from AppPrefs, falling back to the given address, on port 8050. enqueue
     * returns at once, and the response is delivered to ServerRefreshCallback on an OkHttp thread.
     */
    public void downloadServerList(){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://" + AppPrefs.getApiHost("203.0.113.30") + ":8050/serverlist")
                .build();
        client.newCall(request).enqueue(new ServerRefreshCallback(this));


    }

}
