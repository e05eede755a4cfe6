/*
 * Shows the level reached in a quiz: a title built from QuizData and getLevelTitle, an achievement
 * image filled by a background AchievementLoader thread, and share buttons whose listeners are
 * given this activity. shareAchievement writes the shown bitmap to a PNG and hands it, with a
 * text, to one chosen app, while loadAchievementImage downloads an image and posts it to the view
 * on the UI thread. When a user name is stored, onCreate encodes the name and key with
 * encryptField and passes the built address to UpdateLevelTask. The back button clears the cache
 * directory and closes the screen.
 */
package org.velrizo.yagenius.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;

import data.QuizData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.velrizo.yagenius.R;
import org.json.JSONException;
import org.json.JSONObject;

import storage.UserPrefs;

import t7.UpdateLevelTask;

import u7.AchievementLoader;
import u7.TwitterShareListener;
import u7.WuShareListener;
import u7.VkShareListener;
import u7.TelegramShareListener;
import u7.ShareChannelListener;

public class ZastavkaNew extends BaseActivity {
    public ImageView achievementImage, twitterButton, wuButton, telegramButton, vkButton, shareChannelButton;
    public Button backToResultsButton;
    public String packageName, quizName;
    /**
     * Holds the application context rather than the activity; it serves preferences, assets and
     * deleteCache.
     */
    public Context context;
    public Intent intent;
    public int quizLevel;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_zastavka_new);
        context  = getApplicationContext();
        intent = getIntent();
        backToResultsButton = findViewById(R.id.btnBackToRes);
        packageName = getPackageName();
        TextView tvkRatingu = findViewById(R.id.tvkRatingu);
        quizName = intent.getStringExtra("quiz");
        // quizLevel must be 1 to 9, because getLevelTitle, called below for the title, throws for
        // any other value.
        quizLevel = QuizData.getLevel(context, quizName);
        achievementImage = findViewById(R.id.ivAch);
        // Started before the title and listeners are set up, so the download overlaps the rest of
        // onCreate.
        Thread loadAchievementThread = new Thread(new AchievementLoader(this));
        loadAchievementThread.start();
        tvkRatingu.setText(QuizData.getName(context, quizName) + " - " + getLevelTitle());
        twitterButton = findViewById(R.id.btnTwit);
        wuButton = findViewById(R.id.btnWU);
        vkButton = findViewById(R.id.btnVk);
        telegramButton = findViewById(R.id.btnTelega);
        shareChannelButton = findViewById(R.id.btnShareCh);

        twitterButton.setOnClickListener(new TwitterShareListener(this));
        wuButton.setOnClickListener(new WuShareListener(this));
        vkButton.setOnClickListener(new VkShareListener(this));
        telegramButton.setOnClickListener(new TelegramShareListener(this));
        shareChannelButton.setOnClickListener(new ShareChannelListener(this));

        backToResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCache(context);
                finish();
            }
        });
        String userName = UserPrefs.getUsername(context);
        // Only a stored name other than "none" counts as a signed-in user; everyone else gets no
        // server update.
        if (userName != null && !userName.equals("none")) {
            String userPass = UserPrefs.getUserKey(context);
            Random random = new Random();
            // Picks one of four tables, 0 to 3, at random; the same index goes into the path, so
            // the address names the table both fields were encoded with.
            int encryptNumber = random.nextInt(4);
            String updateString0 = "https://quizsite.example/update_quiz_level/" + encryptNumber + "/";
            String updateString1 = encryptField(userName, encryptNumber);
            String updateString2 = "/";
            String updateString3 = encryptField(userPass, encryptNumber);
            String updateString4 = "/" + quizName + "/" + quizLevel;
            // The result has the shape .../update_quiz_level/<index>/<encoded name>/<encoded
            // key>/<quiz>/<level>; the log line below leaves out both encoded fields.
            String updateString = updateString0 + updateString1 + updateString2 + updateString3 + updateString4;
            Log.d("HTTP", updateString0 + updateString4);
            UpdateLevelTask updateLevelTask = new UpdateLevelTask();
            updateLevelTask.execute(updateString);
        }

    }

    // Encodes each character through the substitution table selected by encryptNumber in cryptodikar.json
    public final String encryptField(String field, int encryptNumber){
        String stringName = "";
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getAssets().open("cryptodikar.json"));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // When the asset could not be opened the method skips all of this and returns null.
        if (isr!=null) {
            BufferedReader br = new BufferedReader(isr);
            Log.d("HTTP", "I am trying start br");
            String line = "";
            // Spins until the reader reports data; an IOException from ready is logged and the
            // wait starts over.
            while (true) {
                try {
                    while(!br.ready());
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Lines are appended without separators, giving one JSON text.
                while(( (line = br.readLine()) != null)) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }  finally{
                try{
                    br.close();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            String expr = sb.toString();
            try {
                // Takes entry encryptNumber of the "encryption" array, so index 2 is the third
                // table; each character is looked up as a one-character key, so "ab" becomes the
                // value for "a" followed by the value for "b". A character with no key throws
                // JSONException, and the part built so far is returned.
                JSONObject jsonObject = new JSONObject(expr).getJSONArray("encryption").getJSONObject(encryptNumber);
                for (int i=0; i<field.length(); i++) {
                    String key = String.valueOf(field.charAt(i));
                    stringName = stringName + jsonObject.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return stringName;
        }
        Log.d("HTTP", "Cryptodikar not found");
        return null;
    }

    /**
     * Deletes the direct entries of the internal cache directory; File.delete leaves non-empty
     * subdirectories in place, and any exception, including a null listing, is only logged.
     */
    private static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                  new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * app is the package of the target app. The view's drawable must be a BitmapDrawable, as
     * setImageBitmap in loadAchievementImage produces, or the cast throws. The PNG goes to the
     * external cache under the app's name, so each share overwrites the last, and is exposed
     * through the authority packageName + ".fileprovider", which must match a declared
     * FileProvider.
     */
    public final void shareAchievement(String app) {
        BitmapDrawable drawable = (BitmapDrawable) achievementImage.getDrawable();
        Bitmap imageToSend = drawable.getBitmap();
        File imagePath = new File(getExternalCacheDir() + "/" + getResources().getString(R.string.app_name) + ".png");

        String news = "Достигнут новый уровень! " + QuizData.getName(context, quizName) + " - " + getLevelTitle() + " https://play.google.com/store/apps/details?id=" + packageName;

        Intent goShare = null;
        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value 90 has no effect.
            imageToSend.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Uri uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", imagePath);

            // The second setType replaces "text/plain", so the intent goes out as image/png with
            // the text as an extra; setPackage limits it to app, and
            // FLAG_GRANT_READ_URI_PERMISSION lets that app read the file URI.
            goShare = new Intent(Intent.ACTION_SEND);
            goShare.setType("text/plain");
            goShare.setPackage(app);
            goShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goShare.putExtra(Intent.EXTRA_TEXT, news);
            goShare.putExtra(Intent.EXTRA_STREAM, uri);
            goShare.setType("image/png");
            goShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        } catch (Exception e) {
            // A failure writing the file or building the URI is rethrown unchecked; only a missing
            // target app becomes a toast below.
            throw new RuntimeException(e);
        }
        try {
            startActivity(goShare);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Приложение не установлено!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps quizLevel 1 to 9 to the title used in the header and the share text; any other value,
     * such as 0 or 10, throws IllegalStateException.
     */
    public final String getLevelTitle() {
        String levelTitle;
        switch (quizLevel) {
            case 1:
                levelTitle = "Любитель";
                break;
            case 2:
                levelTitle = "Умник";
                break;
            case 3:
                levelTitle = "Студент";
                break;
            case 4:
                levelTitle = "Аспирант";
                break;
            case 5:
                levelTitle = "Мастер";
                break;
            case 6:
                levelTitle = "Эксперт";
                break;
            case 7:
                levelTitle = "Профессор";
                break;
            case 8:
                levelTitle = "Гуру";
                break;
            case 9:
                levelTitle = "Гений";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + quizLevel);
        }
        return levelTitle;
    }

    /**
     * Does network I/O, so it has to run off the UI thread; the bitmap is then posted to the UI
     * thread, where views may be changed. A null, empty or "none" identifier does nothing, and a
     * failed download or decode leaves the view unchanged.
     */
    public void loadAchievementImage (String imageIdentifier){
        if (imageIdentifier != null && !imageIdentifier.equals("none") && imageIdentifier.length() > 0){
            String imageURL = "https://www.quizsite.example/media/uploads/question_pic/achiv/" + imageIdentifier;
            Bitmap mIcon = null;
            URL url = null;
            try {
                url = new URL(imageURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                InputStream in = url.openConnection().getInputStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mIcon != null) {
                final Bitmap finalMIcon = mIcon;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        achievementImage.setImageBitmap(finalMIcon);
                    }
                });
            }
        }
    }
}
