package com.lorririo.lorririo;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Handles the server-list download. The raw body is stored under the spinner's dataKey before
 * ServerLoadedRunnable is posted to reload the items. A failure posts a toast instead. View.post
 * moves both outcomes onto the UI thread.
 */
class ServerRefreshCallback implements Callback{
    final  ServerSpinner spinner;
    ServerRefreshCallback(ServerSpinner spinner){
        this.spinner = spinner;
    }
    @Override
    public void onFailure(Request request, IOException e) {
        //couldn't refresh server list
        spinner.post(new ServerRefreshFailedRunnable(this));
    }

    /**
     * Any HTTP status is stored as the list, since response.code() is not checked here.
     */
    @Override
    public void onResponse(Response response) throws IOException {
        //download completed
        spinner.preferences.putString(spinner.dataKey,response.body().string());
        //load parse the downloaded file and populate the spinner
        spinner.post(new ServerLoadedRunnable(this));

    }
}
