/*
 * Shows a three-column grid shop of quizzes plus one ad-free subscription entry, built from
 * testshop.json in the app's files directory minus every quiz whose id already appears in
 * tests/quiz_category.json. A click on a free quiz, or on a paid one found in the purchase cache
 * after the billing calls, starts QuizDownloadTask, which downloads a zip, unzips it into
 * files/tests/tests, appends the quiz to quiz_category.json and restarts the activity so the list
 * is rebuilt without it. Purchase results come back through onActivityResult, which checks and
 * caches them, and the online flag, set by a background thread in onCreate, gates every click.
 */
package org.velrizo.yagenius.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import g2.BillingCache;
import g2.BillingProcessor;
import g2.PurchaseInfo;
import g2.TransactionDetails;

import base.BaseActivity;

import handlers.ExitNoListener;
import handlers.ExitYesListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import o0.d_2;

import org.velrizo.yagenius.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q4.FileUtils;

import s7.ShopItem;

import listeners.BackToMainListener;

import storage.UserPrefs;

import v7.ShopAdapter;

import x7.OnItemClickListener;

/**
 * Acts as its own billing handler: it passes itself to the BillingProcessor constructor and
 * implements the callbacks, of which onBillingError, onProductPurchased and e only log.
 */
public class TestShopActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Shop entries in display order; the same list is given to the adapter, indexed by the click
     * position and scanned by onPostExecute to find the downloaded item's name and category.
     */
    public ArrayList<ShopItem> items;
    public RecyclerView recyclerView;
    public ShopAdapter adapter;
    /**
     * Holds this activity so the anonymous listener and the download task can reach it without
     * qualifying this.
     */
    public Activity activity;

    public Toolbar toolbar; // устанавливаем toolbar
    /**
     * Suffix for the JSON file names; both branches of the locale check set it to the empty
     * string, so the unsuffixed files are read.
     */
    public String language;
    /**
     * Created by onCreateDialog for DOWNLOAD_DIALOG and updated by onProgressUpdate, so it stays
     * null until showDialog has run.
     */
    public ProgressDialog progressDialog;
    public static final int DOWNLOAD_DIALOG = 0;
    /**
     * Written by the connectivity thread started in onCreate and read by the click handler; it
     * starts false, so a click before the thread finishes is treated as offline.
     */
    public boolean online;
    public BillingProcessor billingProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_test_shop);
        toolbar = findViewById(R.id.toolbar);
        TextView toolbartitle = findViewById(R.id.toolbartitle);
        toolbartitle.setText("Магазин");
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.lvShop);
        items = new ArrayList<ShopItem>();
        language = Locale.getDefault().getLanguage();
        if (language.equals("ru")) {
            language = "";
        } else {
            language = "";
        }
        // Paths are relative to the app's files directory, since readFile resolves them against
        // getFilesDir.
        String fullformat = "/testshop/testshop" + language + ".json";
        String fullformatcat = "/tests/quiz_category" + language + ".json";
        // A missing or unreadable file yields an empty string, which makes the JSONObject
        // constructor throw, so the catch below leaves the list empty, without even the
        // subscription entry.
        String jString = readFile(fullformat);
        String jStringcat = readFile(fullformatcat);
        JSONArray array = null;
        JSONArray arraycat = null;

            try {
                array = new JSONObject(jString).getJSONArray("items");
                arraycat = new JSONObject(jStringcat).getJSONArray("items");

                // The subscription entry is always first and is added only after both files have
                // parsed.
                items.add(new ShopItem("bez_reklami", "Месяц без рекламы", "подписка", "Месяц без рекламы всего за 1.49 $", "paid", "none"));

                // For each shop quiz every category entry is scanned, and a single matching
                // quiz_id marks it downloaded and hides it. Example: shop ids a, b, c with
                // category id b leave a and c after the subscription entry.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object2 = array.getJSONObject(i);
                    String rus_name = null;
                    String category = null;
                    String clear_id = null;
                    String comment = null;
                    String quiz_id = null;
                    String url = null;
                    String status = null;
                    boolean test_downloaded=false;
                    clear_id = object2.getString("quiz_id");
                    for (int j = 0; j < arraycat.length(); j++) {
                        JSONObject object_cat = arraycat.getJSONObject(j);
                        quiz_id = object_cat.getString("quiz_id");
                        if (clear_id.equals(quiz_id)){
                            test_downloaded=true;
                        }
                    } if(!test_downloaded){
                            rus_name = object2.getString("quiz_rus_name");
                            category = object2.getString("quiz_category");
                            comment = object2.getString("comment");
                            status = object2.getString("status");
                            url = object2.getString("url");
                            items.add(new ShopItem(object2.getString("quiz_id"), rus_name, category, comment, status, url));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        // Connectivity is checked once, off the main thread, and is not refreshed later in the
        // activity's life.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                online = networkInfo != null && networkInfo.isConnected();
            }
        });
        thread.start();
        adapter = new ShopAdapter(getApplicationContext(), this, items);
        // Three columns with vertical scrolling.
        GridLayoutManager manager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        adapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


                //проверяет регистрацию Google play
        billingProcessor = new BillingProcessor(this, getResources().getString(R.string.licenseKey), this);
        // Called right after construction, before any click can reach the processor; the activity
        // itself was passed as handler, so billing callbacks land in the overrides below.
        billingProcessor.e();

        adapter.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                // The position i is used directly as an index into items.
                ShopItem item = items.get(i);
                String item_id=item.quizId;
                if (online) {
                    // The subscription id goes through j with type subs, then the subscription
                    // cache f is reloaded with j and the ad-free preference is set only if its b
                    // map now holds the id.
                    if (item_id.equals("bez_reklami")) {
                        billingProcessor.j(activity, null, item_id, "subs", null);
                        BillingCache cache2 = billingProcessor.f;
                        cache2.j();
                        if (cache2.b.containsKey("bez_reklami")) {
                            UserPrefs.setAdFree(getApplicationContext(), true);
                        }
                    } else {
                        // Free quizzes download at once, with the item's url appended to the
                        // server base.
                        if (item.status.equals("free")) {
                            String urlpath = "https://www.quizshop.example" + item.url;
                            QuizDownloadTask quizDownloadTask = new QuizDownloadTask(item_id);
                            quizDownloadTask.execute(urlpath);
                        } else {
                            // Paid quizzes use cache e: an id already in its b map returns here,
                            // otherwise j is called with type inapp, and the cache is reloaded and
                            // checked again so the download starts only when the id is then
                            // present.
                            BillingCache cache2 = billingProcessor.e;
                            cache2.j();
                            if (cache2.b.containsKey(item_id)) {
                                return;
                            } else {
                                billingProcessor.j(activity, null, item_id, "inapp", null);
                            }
                            cache2 = billingProcessor.e;
                            cache2.j();
                            if (cache2.b.containsKey(item_id)) {
                                String urlpath = "https://www.quizshop.example" + item.url;
                                QuizDownloadTask quizDownloadTask = new QuizDownloadTask(item_id);
                                quizDownloadTask.execute(urlpath);
                            } else {
                                return;
                            }
                        }
                    }
                } else {
                    // Shown whenever online is false, including before the connectivity thread has
                    // written it.
                    Toast.makeText(activity, "Сервер не отвечает. Проверьте подключение к интернету.", Toast.LENGTH_LONG).show();
                }

            }
        };

        // The back arrow uses BackToMainListener, unlike the system back key, which opens the exit
        // dialog in onBackPressed.
        ImageView btnBackToMain = findViewById(R.id.btnBackToMain);
        btnBackToMain.setOnClickListener(new BackToMainListener(this));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only DOWNLOAD_DIALOG is built and any other id returns null; the bar is determinate with
        // a range of 0 to 100 to take the percentages published by the download task.
        switch (id) {
            case DOWNLOAD_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Идет скачивание. Пожалуйста, подождите.");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Appends one entry for a downloaded quiz to quiz_category.json, the file onCreate uses to
     * hide quizzes already fetched. It reads the file, adds an object with quiz_id, quiz_rus_name,
     * quiz_category, comment and level, and writes the whole object with its items array back. If
     * the file cannot be parsed, obj stays empty and an empty JSON object is written; the
     * activity's language field is also reset as a side effect.
     */
    public static void saveQuizCategory(TestShopActivity activity,String filename, String quizname, String quizcategory, String quizauthor, int block) {
            activity.language = Locale.getDefault().getLanguage();
            if (activity.language.equals("ru"))
                activity.language = "";
        else activity.language = "";
        String fullformat = "/tests/quiz_category" + activity.language + ".json";
        JSONArray array = null;
        JSONObject obj = new JSONObject();
        JSONObject jsonobj = null;
        String content = null;
        content = activity.readFile(fullformat);
        try {
            JSONObject object = new JSONObject(content);
            array = object.getJSONArray("items");
            jsonobj = new JSONObject();
            try {
                jsonobj.put("quiz_id", filename);
                jsonobj.put("quiz_rus_name", quizname);
                jsonobj.put("quiz_category", quizcategory);
                jsonobj.put("comment", quizauthor);
                jsonobj.put("level", block);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonobj);
            obj.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The write path carries no language suffix; with the suffix always empty it is the same
        // file that was read.
        String path = activity.getFilesDir().getAbsolutePath() + "/tests/quiz_category.json";
        FileUtils.writeFile(obj.toString(), path);
    }

    /**
     * Handles only request code 32459; a null data intent leaves handled false and falls through
     * to the superclass. A successful result is parsed, checked, stored in the matching cache and
     * reported to the handler g, while other outcomes pass an error code to k.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // 32459 is the request code of the billing purchase flow
        if (requestCode == 32459) {
            if (data == null) {
                Log.e("iabv3", "handleActivityResult: data is null!");
            } else {
                // A missing RESPONSE_CODE extra reads as 0, the success value.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3", String.format("resultCode = %d, responseCode = %d", resultCode, responseCode));
                if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        JSONObject purchase = new JSONObject(purchaseData);
                        String productId = purchase.getString("productId");
                        boolean verified = false;
                        try {
                            // The purchase counts as verified when the processor's d string is
                            // empty or d_2.h accepts the product id, d, data and signature; any
                            // exception from that check leaves it false.
                            verified = TextUtils.isEmpty(billingProcessor.d)
                                    || d_2.h(productId, billingProcessor.d, purchaseData, dataSignature);
                        } catch (Exception e) {
                        }
                        if (verified) {
                            // Type is subs when the stored string under b() plus the last-purchase
                            // key starts with subs or when the JSON has autoRenewing, otherwise
                            // inapp; the chosen cache, f or e, matches the one the click handler
                            // reads for that kind of product.
                            String lastPurchase = billingProcessor.c(billingProcessor.b() + ".purchase.last.v2_6", null);
                            String purchaseType = (!TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs"))
                                    || purchase.has("autoRenewing") ? "subs" : "inapp";
                            BillingCache cache = purchaseType.equals("subs") ? billingProcessor.f : billingProcessor.e;
                            cache.i(productId, purchaseData, dataSignature);
                            BillingProcessor.IBillingHandler handler = billingProcessor.g;
                            if (handler != null) {
                                handler.onProductPurchased(productId,
                                        new TransactionDetails(new PurchaseInfo(purchaseData, dataSignature)));
                            }
                        } else {
                            Log.e("iabv3", "Public key signature doesn't match!");
                            // Code 102 marks a failed check and 110, below, any exception inside
                            // the block; both go to k.
                            billingProcessor.k(102, null);
                        }
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in handleActivityResult", e);
                        billingProcessor.k(110, e);
                    }
                    // Runs after the verified path, the unverified path and the caught exception
                    // alike.
                    billingProcessor.l(null);
                } else {
                    // A cancelled or failed flow forwards its own response code.
                    billingProcessor.k(responseCode, null);
                }
                handled = true;
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When billingProcessor exists and its g() is true, the connection h is unbound through the
     * processor's a field and b is cleared before the activity is destroyed; an unbind failure is
     * only logged.
     */
    @Override
    public void onDestroy() {
        if (billingProcessor != null && billingProcessor.g()) {
            ServiceConnection connection = billingProcessor.h;
            if (connection != null) {
                try {
                    billingProcessor.a.unbindService(connection);
                } catch (Exception e) {
                    Log.e("iabv3", "Error in release", e);
                }
                billingProcessor.b = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("TestShopActivity", "onBillingError: ");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("TestShopActivity", "onProductPurchased: ");
    }

    @Override
    public void e() {
        Log.d("TestShopActivity", "onPurchaseHistoryRestored: ");
    }

    /**
     * ACTION_OUTSIDE closes the shop; any other event goes to the default handler.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // finish the activity, so android invoking onPause(), onStop(), onDistroy()
            finish();
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Replaces the default back behaviour: super is not called, and the activity only reacts
     * through the yes and no listeners of the exit dialog.
     */
    public void onBackPressed() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.exitdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        View btnYesExit = dialogView.findViewById(R.id.btnYesExit);
        btnYesExit.setOnClickListener(new ExitYesListener(this, dialog));
        View btnNoExit = dialogView.findViewById(R.id.btnNoExit);
        btnNoExit.setOnClickListener(new ExitNoListener(this, dialog));
        dialog.show();
    }

    /**
     * Downloads one quiz zip on a background thread, unpacks it and, on success, registers the
     * quiz and restarts the shop; productId names both the temporary zip file and the entry looked
     * up in items afterwards.
     */
    public class QuizDownloadTask extends AsyncTask<String, String, String> {
        public String productId;

        public QuizDownloadTask(String productId) {
            this.productId = productId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Creates and shows the progress dialog through onCreateDialog, which must happen
            // before onProgressUpdate uses progressDialog.
            showDialog(DOWNLOAD_DIALOG);
        }

        // Returns the product id once the quiz is unzipped, null when the download or unzip failed.
        @Override
        public String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                output = new FileOutputStream(getFilesDir().toString() + "/" + productId + ".zip");
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // without a length (chunked answer) no progress is shown
                    if (lengthOfFile > 0) {
                        // Percentage of bytes so far, with total a long so the multiplication does
                        // not overflow for large files. Example: a 2048-byte file after the first
                        // 1024-byte read gives 1024*100/2048 = 50.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage() + "");
                return null;
            } finally {
                // Streams are closed here on both success and failure.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Unzipping starts only after the whole download has been written; its own IOException
            // also yields null.
            try {
                File zip = new File(getFilesDir().toString() + "/" + productId + ".zip");
                File target = new File(getFilesDir().toString() + "/tests/tests");
                unzip(zip, target);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return productId;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Values arrive as strings from publishProgress and are parsed back to int.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Extracts every entry under targetDirectory, creating folders as needed; the zip file is
         * deleted in the finally whether extraction succeeded or threw.
         */
        public void unzip(File zipFileName, File targetDirectory) throws IOException {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));
            try {
                ZipEntry zipEntry;
                byte[] buffer = new byte[8192];
                String targetPath = targetDirectory.getCanonicalPath();
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    File file = new File(targetDirectory, zipEntry.getName());
                    String filePath = file.getCanonicalPath();
                    // Canonical paths compare the resolved entry with the target, so a name like
                    // ../x that resolves outside targetDirectory aborts the whole extraction with
                    // an IOException.
                    if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                        throw new IOException("Entry is outside of the target directory: " +
                                zipEntry.getName());
                    // Directory entries create themselves and file entries create their parent, so
                    // a file works even when its folder entry comes later or not at all.
                    File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    if (zipEntry.isDirectory()) continue;
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int count;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each file gets just its own bytes.
                        while ((count = zipInputStream.read(buffer)) != -1)
                            fos.write(buffer, 0, count);
                    } finally {
                        fos.close();
                    }
                }
            } finally {
                zipInputStream.close();
                zipFileName.delete();
            }
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed before the result is checked so the dialog closes on failure too.
            dismissDialog(DOWNLOAD_DIALOG);
            Activity activity=TestShopActivity.this;
            if (result == null) {
                Toast.makeText(activity, "Сервер не отвечает. Проверьте подключение к интернету.", Toast.LENGTH_LONG).show();
                return;
            }
            // the quiz is registered only once its files are in place
            for (ShopItem item : items) {
                // Matches by id to take the name, category and comment for the saved entry, with
                // level 0.
                if (item.quizId.equals(productId)) {
                    saveQuizCategory(TestShopActivity.this,productId,item.rusName,item.category,item.comment,0);
                }
            }
            // Restarting with the same intent and no animation reruns onCreate, which now filters
            // out the quiz just registered.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Reads a file under the app's files directory and joins its lines without separators, which
     * JSON parsing tolerates. On an IOException it returns whatever was read so far, an empty
     * string when the file is missing.
     */
    public String readFile(String path) {
        StringBuffer str = new StringBuffer();
        File file = new File(getFilesDir().getAbsolutePath(), path);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str.toString();
    }

    /**
     * Billing callback override: logs, then calls the processor's f with the bez_reklami string
     * resource and the subscription cache f.
     */
    @Override
    public void k() {
        Log.d("TestShopActivity", "onProductInitialized: ");
        String productId = getResources().getString(R.string.bez_reklami);
        BillingCache cache = billingProcessor.f;
        billingProcessor.f(productId,cache);
    }
}
