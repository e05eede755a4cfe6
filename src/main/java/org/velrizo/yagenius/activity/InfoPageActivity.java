/*
 * Shows the info page for the quiz whose id arrives in the "index" extra, using the level and name
 * looked up through QuizData. For a level below 9 it reads the quiz description from the category
 * JSON, starts loading a myTarget and an AdMob interstitial, and fills in the level badge,
 * background and pass conditions. Otherwise it shows a shorter end page with only the name, badge,
 * background and a menu button. showAdOrStartQuiz shows whichever interstitial is present, or
 * opens MainActivity for the quiz when neither is. onStart may post a review prompt once the count
 * of closed quizzes reaches one of a few set values.
 */
package org.velrizo.yagenius.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.my.target.n0_2;

import data.QuizData;
import data.QuizStats;

import base.BaseActivity;

import handlers.ExitNoListener;
import handlers.ExitYesListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.velrizo.yagenius.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import review.ReviewPromptTask;

import ui.AdLoader;
import ui.InfoPageAdLoadCallback;
import ui.InfoPageMenuClickListener;
import ui.InfoPageTargetAdListener;
import ui.StartQuizClickListener;

public class InfoPageActivity extends BaseActivity {
    public String quizId,quizName;
    public int level;
    public TextView quizNameView,descriptionView,conditionsView;
    public Button startButton, menuButton;
    public ImageView levelImage;
    public RelativeLayout loadingPanel;
    public ConstraintLayout infoLayout;
    public Context appContext;
    /**
     * Static, so it is shared by every instance and overwritten on each onCreate.
     */
    public static boolean hasInternet;
    public l4.a_2 mInterstitialAd; //for AdMob
    public k7.b_2 interstitialAd; //for myTarget

    @Override
    public void onBackPressed() {
        final View viewDialog = LayoutInflater.from(this).inflate(R.layout.exitdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(viewDialog);

        View buttonYes = viewDialog.findViewById(R.id.btnYesExit);
        View buttonNo = viewDialog.findViewById(R.id.btnNoExit);

        buttonYes.setOnClickListener(new ExitYesListener(this,dialog));
        buttonNo.setOnClickListener(new ExitNoListener(this,dialog));
        dialog.show();
    }
    /**
     * The AdMob ad takes priority over the myTarget ad. If the myTarget ad is present but its
     * field f is null, the method logs and returns without starting the quiz. Only when both ad
     * fields are null does it open MainActivity directly.
     */
    public static void showAdOrStartQuiz(InfoPageActivity infoPageActivity) {
        if(infoPageActivity.mInterstitialAd != null){
            infoPageActivity.mInterstitialAd.d(infoPageActivity);
        }
        else {
            if (infoPageActivity.interstitialAd != null) {

                n0_2 s = infoPageActivity.interstitialAd.f;
                if (s == null) {
                    j7.w_2.c("InterstitialAd.show: No ad");
                    return;
                }
                s.a(infoPageActivity);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                // The quiz id goes back out under the same "index" key this activity reads in
                // onCreate.
                Intent mainActivity = new Intent(infoPageActivity, MainActivity.class);
                mainActivity.putExtra("index", infoPageActivity.quizId);
                infoPageActivity.startActivity(mainActivity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appContext = this.getApplicationContext();

        Intent intent = getIntent();
        // Both QuizData lookups below depend on this id; a missing extra gives null.
        quizId = intent.getStringExtra("index");

        level = QuizData.getLevel(appContext, quizId);
        quizName = QuizData.getName(appContext, quizId);

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        hasInternet = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // Levels 0 to 8 get the full page with a start button and ads; level 9 and above get the
        // end page, which has neither.
        if(level < 9) {
            setContentView(R.layout.activity_info_page);
            loadingPanel = findViewById(R.id.loadingPanel);
            infoLayout = findViewById(R.id.infoPage);
            quizNameView = findViewById(R.id.tvQuizName);
            descriptionView = findViewById(R.id.tvQuizDescription);
            conditionsView = findViewById(R.id.tvConditions);
            menuButton = findViewById(R.id.btnToMenu);
            startButton = findViewById(R.id.btnStartQuiz);

            // Both buttons start disabled, and onCreate never enables them itself.
            startButton.setEnabled(false);
            menuButton.setEnabled(false);

            levelImage = findViewById(R.id.ivLevel);

            quizNameView.setText(quizName);

            // This is written to a static field on QuizData, so any other code reading
            // QuizData.languageSuffix sees the value set here.
            QuizData.languageSuffix = Locale.getDefault().getLanguage();

            // the same category file is used for every language
            if(!QuizData.languageSuffix.equals("ru"))
            {
                QuizData.languageSuffix = "";
            }
            else
            {
                QuizData.languageSuffix = "";
            }

            StringBuffer stringBuffer = new StringBuffer();
            File fileCategories = new File(appContext.getFilesDir().getAbsolutePath(),
                    "/tests/quiz_category" + QuizData.languageSuffix + ".json");
            InputStreamReader inputStreamReader = null;
            try {
                // On a missing file the reader stays null, the whole parse is skipped, and
                // description remains null.
                inputStreamReader = new InputStreamReader(new FileInputStream(fileCategories));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String description = null;
            if (inputStreamReader != null) {
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String categories = stringBuffer.toString();
                try {
                    JSONArray jsonArray = new JSONObject(categories).getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // There is no break, so if several items share the id, the comment of the
                        // last one wins.
                        if (jsonObject.getString("quiz_id").equals(quizId)) {
                            description = jsonObject.getString("comment");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This is null when the file is missing, unreadable or has no matching id.
            descriptionView.setText(description);

            interstitialAd = new k7.b_2(1099077, this);
            // The listener is attached to the myTarget ad before b() is called on it.
            interstitialAd.h = new InfoPageTargetAdListener(this);
            interstitialAd.b();


            e4.d_2 adRequest = new e4.d_2(new e4.d_2.a_2());

            // The load result is delivered to InfoPageAdLoadCallback, which holds this activity.
            l4.a_2.a(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InfoPageAdLoadCallback(this));



            setLevelImage(level);
            infoLayout.setBackground(loadBackground(quizId));

            // The threshold tightens with level: level 3 shows "8 of 10", levels 6 and 7 show "9
            // of 10" with 30 seconds per answer, and level 8 shows "10 of 10" with 30 seconds.
            if (level < 6) {
                conditionsView.setText("8 из 10");
            } else if (level == 6 || level == 7) {
                conditionsView.setText("9 из 10, 30 секунд на ответ");
            } else if (level == 8) {
                conditionsView.setText("10 из 10, 30 секунд на ответ");
            }

            // AdLoader runs on its own background thread, started here and not kept.
            Thread t = new Thread( new AdLoader(this)
            );
            t.start();

            startButton.setOnClickListener(new StartQuizClickListener(this));
            menuButton.setOnClickListener(new InfoPageMenuClickListener(this));
        }else {
            // The end-page layout uses its own view ids, so the fields assigned in the other
            // branch (start button, description, conditions, loading panel) stay null here.
            setContentView(R.layout.activity_end_info_page);
            infoLayout = findViewById(R.id.infoPage);
            quizNameView = findViewById(R.id.tvEndQuizName);
            menuButton = findViewById(R.id.btnToMenuEnd);

            levelImage = findViewById(R.id.ivLevelEnd);

            quizNameView.setText(quizName);

            setLevelImage(level);
            infoLayout.setBackground(loadBackground(quizId));

            menuButton.setOnClickListener(new InfoPageMenuClickListener(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any stored value other than "none" counts as already reviewed.
        String review = PreferenceManager.getDefaultSharedPreferences(appContext).getString("review","none");
        boolean isReviewed;

        if (review == null || review.equals("none")) {
            isReviewed = false;
        } else {
            isReviewed = true;
        }

        if(!isReviewed) {
            // Triggers only when the count equals one of the listed values exactly, so a count of
            // 16 or 41 gives no prompt.
            int closedQuizes = QuizStats.getClosedCount(appContext);
            // ask for a review only at certain numbers of closed quizzes
            if (closedQuizes == 15 || closedQuizes == 22 || closedQuizes == 29 || closedQuizes == 34 || closedQuizes == 40) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The prompt is delayed half a second on a worker thread and then
                            // posted to the UI thread; an interrupt only skips the rest of the
                            // wait.
                            Thread.sleep(500L);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        InfoPageActivity.this.runOnUiThread(new ReviewPromptTask(InfoPageActivity.this));
                    }
                }).start();
            }
        }
    }

    /**
     * For quizId "q1", this reads files dir + "/tests/tests/q1/infopage.jpg". If decoding fails,
     * decodeFile returns null and the drawable wraps no bitmap.
     */
    public final Drawable loadBackground(String quizId) {
        String filePath = "/tests/tests/"+quizId+"/infopage.jpg";
        Bitmap mQuizAttachFile = BitmapFactory.decodeFile(this.getFilesDir().getAbsolutePath() + filePath);
        return new BitmapDrawable(appContext.getResources(), mQuizAttachFile);
    }



    /**
     * Opens the raw resource, decodes it into a Bitmap and closes the stream before returning.
     * This is used for the level badges below API 25.
     */
    public Bitmap decodeRawResource(int id) {
        Resources r = this.getResources();
        InputStream is = r.openRawResource(id);
        Bitmap bmp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * The stored level is zero-based, so it is shifted by one: level 0 maps to diletant, level 7
     * to guru, and both 8 and 9 map to genius. Any other value leaves the image unchanged.
     */
    public void setLevelImage(int level){
        level = level + 1;
        // Below API 25 the badge is decoded from the raw resources. From API 25 on, the matching
        // drawable resources are used instead.
        if (Build.VERSION.SDK_INT < 25) {
            Bitmap bitmap;
            if(level == 1){
                bitmap = decodeRawResource(R.raw.diletant);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 2){
                bitmap = decodeRawResource(R.raw.clever_boy);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 3){
                bitmap = decodeRawResource(R.raw.student);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 4){
                bitmap = decodeRawResource(R.raw.aspirant);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 5){
                bitmap = decodeRawResource(R.raw.master);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 6){
                bitmap = decodeRawResource(R.raw.expert);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 7){
                bitmap = decodeRawResource(R.raw.professor);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 8){
                bitmap = decodeRawResource(R.raw.guru);
                levelImage.setImageBitmap(bitmap);
            }
            else if(level == 9 || level == 10) {
                bitmap = decodeRawResource(R.raw.genius);
                levelImage.setImageBitmap(bitmap);
            }
        }
        else{
            if(level == 1){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.diletant));
            }
            else if(level == 2){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.clever_boy));
            }
            else if(level == 3){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.student));
            }
            else if(level == 4){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.aspirant));
            }
            else if(level == 5){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.master));
            }
            else if(level == 6){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.expert));
            }
            else if(level == 7){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.professor));
            }
            else if(level == 8){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.guru));
            }
            else if(level == 9 || level == 10){
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.genius));
            }
        }
    }


}
