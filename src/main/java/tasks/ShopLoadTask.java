/*
 * Fetches the catalog at urls[0] on a background thread and checks that it parses as a JSON object
 * with an "items" array. Only then does it overwrite the stored catalog file. The Boolean result
 * tells whether that write happened; an I/O or JSON failure is logged and gives false.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import q4.FileUtils;

/**
 * Downloads the shop catalog into files/testshop/testshop.json; when the site cannot be reached or
 * answers no catalog, the copy there stays.
 */
public class ShopLoadTask extends AsyncTask<String, Void, Boolean> {
    public Context context;

    public ShopLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(String... urls) {
        try {
            InputStream in = new URL(urls[0]).openStream();
            String catalog = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            // The parsed object is discarded, so this serves only as a check: a reply that is not
            // an object holding an items array throws JSONException and skips the write below.
            new JSONObject(catalog).getJSONArray("items");
            File file = new File(context.getFilesDir(), "testshop/testshop.json");
            file.getParentFile().mkdirs();
            FileUtils.writeFile(catalog, file.getAbsolutePath());
            return true;
        } catch (IOException | JSONException e) {
            Log.e("SHOP", "catalog not loaded: " + e.getMessage());
            return false;
        }
    }
}
