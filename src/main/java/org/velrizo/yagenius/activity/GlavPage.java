/*
 * Main menu activity that prepares the app's local data, shows the player's rating and a top-ten
 * rating table, and opens the other screens. onCreate starts tracking, copies the bundled "tests"
 * and "testshop" asset folders into internal storage if they are missing, binds the views and
 * shows a blocking progress dialog. It then starts the two rating downloads, sets the button
 * listeners, shows the plays left, and starts billing setup and the shop download on worker
 * threads. Each rating task reads the HTTP body, flattens it with parseJsonPairs, and posts a Show
 * or Reset runnable to the UI thread. The table task is the one that closes the dialog.
 */
package org.velrizo.yagenius.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.my.tracker.MyTracker;

import assets.AssetCopier;

import base.BaseActivity;

import billing.PurchaseCache;
import billing.PurchaseDetails;
import billing.PurchaseManager;

import config.Config;
import config.ConfigHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.velrizo.yagenius.R;
import org.json.JSONException;
import org.json.JSONObject;

import storage.UserPrefs;

import tasks.ShopLoadTask;

import handlers.AchievementsListener;
import handlers.ExitNoListener;
import handlers.ExitYesListener;
import handlers.LastListener;
import handlers.PlayListener;
import handlers.ProfileListener;
import handlers.ResetRatingTable;
import handlers.ResetUserRating;
import handlers.ShopListener;
import handlers.ShowRatingTable;
import handlers.ShowUserRating;
import handlers.SiteListener;

/**
 * The PurchaseManager callbacks are all empty, so purchase state reaches the app only through
 * applyAdFreeSetting.
 */
public class GlavPage extends BaseActivity implements PurchaseManager.Callback {

    /**
     * Each button gets a listener built with this activity in onCreate.
     */
    public Button playButton, lastButton, profileButton, achievementsButton, shopButton, toSiteButton;

    /**
     * Assigned on a worker thread in onCreate, so it is null until that thread runs. It stays null
     * if the constructor throws.
     */
    public PurchaseManager licenseChecker;

    /**
     * Written by the shop-loading thread and inserted into the shop JSON file name.
     */
    public String language;

    /**
     * Name and score views for table positions one to ten, plus the user's own place and rating,
     * all bound in onCreate.
     */
    public TextView playsEndView, askForRegView, userPlaceView, userRatingView, firstPlayerView, tvSecondPlayer, tvThirdPlayer, tvFourthPlayer, tvFifthPlayer, tv6Player, tv7Player, tv8Player, tv9Player, tv10Player;
    public TextView firstRatingView, tvSecondR, tvThirdR, tvFourthR, tvFifthR, tv6R, tv7R, tv8R, tv9R, tv10R;
    /**
     * Shown before the downloads start and not cancelable, so the screen stays blocked until a
     * rating task dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Raw body of the rating table response, written from RatingTableTask's background thread.
     */
    public String tableResponse;
    /**
     * Application context used for the files dir, UserPrefs and resources, including from worker
     * threads.
     */
    public Context appContext;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Back does not finish the activity directly. It opens the exit dialog, and each button's
     * listener gets both the activity and the dialog.
     */
    @Override
    public void onBackPressed() { // для диалогового окна
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.exitdialog, null);
        // Built with create() rather than show() so the inflated view can be attached before it is
        // displayed.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        view.findViewById(R.id.btnYesExit).setOnClickListener(new ExitYesListener(this, dialog));
        view.findViewById(R.id.btnNoExit).setOnClickListener(new ExitNoListener(this, dialog));
        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The tracker is configured and initialised with the application before the launch is
        // tracked against this activity.
        MyTracker.getTrackerParams();
        MyTracker.getTrackerConfig();

        MyTracker.initTracker("YOUR_MYTRACKER_SDK_KEY", getApplication());

        MyTracker.trackLaunchManually(this);

        // The global config is replaced each time this activity is created.
        ConfigHolder.current = new Config(true, true, null);
        setContentView(R.layout.activity_glav_page);
        appContext = getApplicationContext();
        TableLayout tableLayout = findViewById(R.id.tableRating);
        final TextView linkToTheSite = findViewById(R.id.tvLink);
        askForRegView = findViewById(R.id.tvAskForReg);
        playsEndView = findViewById(R.id.playsEnd);
        Log.d("TAG", getApplication().getExternalCacheDir().getAbsolutePath());
        // Each list collects at most one entry, because names in a directory are unique; an empty
        // list means that folder is absent. For example, a files dir holding "tests" and
        // "tests.part" gives sizes 1 and 0, so only testshop is copied. A leftover ".part" folder
        // never counts as present.
        ArrayList<String> testsFolder = new ArrayList<>();
        ArrayList<String> testsFolder2 = new ArrayList<>();
        String[] filesInFileDir =  appContext.getFilesDir().list();
        for(int i = 0; i < filesInFileDir.length; i++){
            if(filesInFileDir[i].equals("tests")){
                testsFolder.add(filesInFileDir[i]);
            }
            if(filesInFileDir[i].equals("testshop")){
                testsFolder2.add(filesInFileDir[i]);
            }
        }

        // Copying runs only when the folder is absent, so files already in the files dir are never
        // overwritten on later launches. A folder is copied under a .part name and takes its own
        // name only once whole, so a copy that failed with an IOException is made again next launch.
        if(testsFolder.size()==0){
            // The copy runs on the UI thread, so onCreate waits for it to finish before binding
            // the rest of the layout.
            AssetCopier copier = new AssetCopier(5);
            try {
                copier.copy(appContext, "tests", "tests.part");
                new File(appContext.getFilesDir(), "tests.part").renameTo(new File(appContext.getFilesDir(), "tests"));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if(testsFolder2.size()==0){
            AssetCopier copier = new AssetCopier(5);
            try {
                copier.copy(appContext, "testshop", "testshop.part");
                new File(appContext.getFilesDir(), "testshop.part").renameTo(new File(appContext.getFilesDir(), "testshop"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        userRatingView = findViewById(R.id.userRating);
        userPlaceView = findViewById(R.id.userPlace);
        firstPlayerView = findViewById(R.id.tvFirstPlayer);
        firstRatingView = findViewById(R.id.tvFirstR);
        tvSecondPlayer = findViewById(R.id.tvSecondPlayer);
        tvSecondR = findViewById(R.id.tvSecondR);
        tvThirdPlayer = findViewById(R.id.tvThirdPlayer);
        tvThirdR = findViewById(R.id.tvThridR);
        tvFourthPlayer = findViewById(R.id.tvFourthPlayer);
        tvFourthR = findViewById(R.id.tvFourthR);
        tvFifthPlayer = findViewById(R.id.tvFifthPlayer);
        tvFifthR = findViewById(R.id.tvFifthR);
        tv6Player = findViewById(R.id.tv6Player);
        tv6R = findViewById(R.id.tv6R);
        tv7Player = findViewById(R.id.tv7Player);
        tv7R = findViewById(R.id.tv7R);
        tv8Player = findViewById(R.id.tv8Player);
        tv8R = findViewById(R.id.tv8R);
        tv9Player = findViewById(R.id.tv9Player);
        tv9R = findViewById(R.id.tv9R);
        tv10Player = findViewById(R.id.tv10Player);
        tv10R = findViewById(R.id.tv10R);

        // Created and shown before either task starts, so both tasks find it already showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Загрузка данных...");
        progressDialog.setCancelable(false); // запрещаем закрытие диалога пользователем
        progressDialog.show();

        // "none" marks a user who has not registered. For anyone else the name is appended to the
        // path, for example user player1 gives .../get_user_rating/player1.
        String username = UserPrefs.getUsername(appContext);
        if(!username.equals("none")){
            String link = "https://quizapp.example/rating/get_user_rating/" + username;
            new UserRatingTask().execute(link);
        }
        // The table is requested even without a registered user, because this task is the one that
        // dismisses the progress dialog.
        String urlRatingTable = "https://quizapp.example/rating/give_table";
        new RatingTableTask().execute(urlRatingTable);


        playButton = findViewById(R.id.btnPlay);
        lastButton = findViewById(R.id.btnLast);
        profileButton = findViewById(R.id.btnProfile);
        achievementsButton = findViewById(R.id.btnDostig);
        shopButton = findViewById(R.id.btnShop);
        toSiteButton = findViewById(R.id.btnToYagenius);

        playButton.setOnClickListener(new PlayListener(this));
        lastButton.setOnClickListener(new LastListener(this));
        profileButton.setOnClickListener(new ProfileListener(this));
        achievementsButton.setOnClickListener(new AchievementsListener(this));
        shopButton.setOnClickListener(new ShopListener(this));
        toSiteButton.setOnClickListener(new SiteListener(this));

        // The registration prompt is hidden only when a real username is stored; otherwise it
        // keeps its layout visibility.
        if(UserPrefs.getUsername(appContext)==null || UserPrefs.getUsername(appContext).equals("none")){

        }else{
            askForRegView.setVisibility(View.GONE);
        }

        // The remaining play count is shown as a bare integer, for example 3 becomes "3".
        int playsLeft = UserPrefs.getPlaysLeft(appContext);
        String playsLeftString = String.valueOf(playsLeft);
        playsEndView.setText(playsLeftString);

        // Billing setup runs off the UI thread. applyAdFreeSetting is called right after
        // initialize, so the ad-free flag follows the cache as it stands at that moment. Any
        // exception is printed and the flag is left unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    licenseChecker = new PurchaseManager(GlavPage.this, appContext.getResources().getString(R.string.licenseKey), GlavPage.this);
                    licenseChecker.initialize();
                    applyAdFreeSetting(GlavPage.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both branches set an empty suffix, so the URL built below is always
                // .../testshop.json.
                language = Locale.getDefault().getLanguage();
                if(language.equals("ru")){
                    language = "";
                }else{
                    language = "";
                }
                String url = "https://www.quizapp.example/media/uploads/testshop" + language + ".json";
                try {
                    // ShopLoadTask is started from this worker thread with the application
                    // context, not the activity.
                    new ShopLoadTask(appContext).execute(new String[]{url});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    } // OnCreateEnd

    @Override
    public void onReady() {

    }

    // Sync the stored ad-free flag with the purchased products
    public static void applyAdFreeSetting(GlavPage page) {
        // The cache is reloaded before it is read, so entries reflects the stored purchases. Only
        // the "bez_reklami" key is checked, and the preference is written only when it differs.
        // For example, key present and flag false sets true; key absent and flag true sets false.
        // A null licenseChecker lands in the catch and changes nothing.
        try{
            PurchaseCache settings = page.licenseChecker.cache;
            settings.reload();
            if (settings.entries.containsKey("bez_reklami")) {
                if (!UserPrefs.isAdFree(page.appContext)) {
                    UserPrefs.setAdFree(page.appContext, true);
                }
            } else {
                if (UserPrefs.isAdFree(page.appContext)) {
                    UserPrefs.setAdFree(page.appContext, false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Because this is empty, a new purchase does not update the ad-free flag here. Within this
     * class, applyAdFreeSetting runs only from onCreate.
     */
    @Override
    public void onPurchased(String s, PurchaseDetails details) {

    }

    @Override
    public void onError(int i, Throwable throwable) {

    }

    @Override
    public void onHistoryRestored() {

    }

    /**
     * A raw AsyncTask whose first parameter must be the URL String. All the work, including
     * posting UI updates, happens in doInBackground; the result is always null.
     */
    public class UserRatingTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        public Object doInBackground(Object[] objects) { // параметры передаются ввиде массива объектов
            String params0 = (String) objects[0]; // объект преобразуется в строку ( то есть по сути строка )
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            URL url = null;
            // It starts empty, so a failed request leaves "", which JSONObject rejects.
            // parseJsonPairs then returns null and ResetUserRating is posted.
            String resultJson = "";//после чтения конечная json

            try {
                try {
                    url = new URL(params0); // преобразуем строку в ссылку
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    conn = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    // This dismisses the dialog from the background thread when opening the
                    // connection fails.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                // An HTTP error status makes getInputStream throw an IOException, which the outer
                // catch takes, leaving resultJson empty.
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Each line is logged and appended with a newline, which JSON parsing ignores.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                resultJson = buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects and closes the reader on both success and failure.
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // View updates are posted through runOnUiThread because this code runs on the task's
            // background thread.
            try {
                if(resultJson!=null) {
                    ArrayList<String> arr = parseJsonPairs(resultJson);
                    if (arr != null) {
                        runOnUiThread(new ShowUserRating(GlavPage.this, arr));
                    } else {
                        runOnUiThread(new ResetUserRating(GlavPage.this));
                    }
                }else{
                    runOnUiThread(new ResetUserRating(GlavPage.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

    /**
     * Same request flow as UserRatingTask, but the body goes into the tableResponse field and the
     * progress dialog is dismissed at the end.
     */
    public class RatingTableTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public Object doInBackground(Object[] objects) { // параметры передаются ввиде массива объектов
            String params0 = (String) objects[0]; // объект преобразуется в строку ( то есть по сути строка )
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            URL url = null;

            try {
                try {
                    url = new URL(params0); // преобразуем строку в ссылку
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    conn = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                // tableResponse is not cleared before a request. If a later run fails before this
                // line, the body stored by an earlier run is parsed again.
                tableResponse = buffer.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // tableResponse is null only if no run has ever read a body, and that case resets the
            // table.
            if(tableResponse!=null) {
                ArrayList<String> arr = parseJsonPairs(tableResponse);
                if (arr != null) {
                    runOnUiThread(new ShowRatingTable(GlavPage.this, arr));
                } else {
                    runOnUiThread(new ResetRatingTable(GlavPage.this));
                }
            }else{
                runOnUiThread(new ResetRatingTable(GlavPage.this));
            }

            // The dialog is dismissed only after the table update has been posted, whatever the
            // parse result.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

    /**
     * Flattens the top-level JSON object into alternating key and value strings, in the order the
     * JSONObject yields its keys. For example, {"p1":120,"p2":95} becomes ["p1","120","p2","95"].
     * Nested values become their JSON text through String.valueOf. Invalid JSON returns null,
     * while {} returns an empty list, so callers take the Show branch for it. The capacity of 20
     * holds ten pairs without growing.
     */
    public final ArrayList<String> parseJsonPairs(String json) {
        ArrayList<String> result = new ArrayList(20);
        try{
            JSONObject jo2 = new JSONObject(json);
            Iterator<String> keys = jo2.keys();
            while(keys.hasNext()) {
                String key= keys.next();
                Object value = jo2.get(key);
                result.add(key);
                result.add(String.valueOf(value));
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }




}
