package t7;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a new level to the site by a GET of the given URL; the result is the response code, or -1
 * when the site cannot be reached.
 */
public class UpdateLevelTask extends AsyncTask<String, Void, Integer> {

    @Override
    public Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Reading the response code is what sends the GET; the body is never read.
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.d("HTTP", "update level: " + code);
            return code;
        } catch (IOException e) {
            Log.e("HTTP", "update level: " + e.getMessage());
            // Any IO failure, an unreachable site included, is reported as -1.
            return -1;
        }
    }
}
