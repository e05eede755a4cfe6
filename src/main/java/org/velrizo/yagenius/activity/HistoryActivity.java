/*
 * Lists the quizzes the user played most recently by matching the preference keys lastquiz,
 * prelastquiz and preprelastquiz against the items in the category JSON file under the app's files
 * directory. onCreate builds an empty list, hands that same list to HistoryAdapter, fills it from
 * the parsed JSON and then notifies the adapter. The list comes out in recency order, most recent
 * first. Pressing back opens an exit confirmation dialog instead of leaving directly.
 */
package org.velrizo.yagenius.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import adapters.HistoryAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.QuizItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.velrizo.yagenius.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

import handlers.ExitNoListener;
import handlers.ExitYesListener;

import listeners.BackToMainListener;

import ui.HistoryItemClickListener;

public class HistoryActivity extends BaseActivity {
    public Activity activity;
    public Context appContext;

    public RecyclerView recyclerView;
    /**
     * This exact instance is passed to the adapter in onCreate, so items appended later only
     * appear through that shared reference; assigning a new list here would disconnect it from the
     * adapter.
     */
    public ArrayList<QuizItem> quizList;
    public HistoryAdapter adapter = null;

    public String languageSuffix;

    @Override
    public void onBackPressed() {
        // Back does not finish the activity: it inflates the exit dialog, and each button listener
        // receives both this activity and the dialog.
        final View viewDialog = LayoutInflater.from(this).inflate(R.layout.exitdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(viewDialog);

        View buttonYes = viewDialog.findViewById(R.id.btnYesExit);
        View buttonNo = viewDialog.findViewById(R.id.btnNoExit);

        buttonYes.setOnClickListener(new ExitYesListener(this,dialog));
        buttonNo.setOnClickListener(new ExitNoListener(this,dialog));
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbartext = findViewById(R.id.toolbartitle);
        toolbartext.setText("История");

        activity = HistoryActivity.this;
        appContext = getApplicationContext();
        quizList = new ArrayList<>();
        recyclerView = findViewById(R.id.rvHisContent);
        // A one-column vertical grid behaves as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false));
        adapter = new HistoryAdapter(appContext, activity, quizList);
        recyclerView.setAdapter(adapter);


        languageSuffix = Locale.getDefault().getLanguage();

        // the same category file is used for every language
        if(!languageSuffix.equals("ru"))
        {
            languageSuffix = "";
        }
        else
        {
            languageSuffix = "";
        }

        // If the file is missing, the FileInputStream constructor throws, bufferedReader stays
        // null, and close() in finally throws a NullPointerException that the catch (Exception)
        // only prints; the buffer then stays empty.
        BufferedReader bufferedReader = null;
        File fileCategories = null;
        StringBuffer stringBuffer = new StringBuffer();
        String line;
        try {
            fileCategories = new File(this.getFilesDir().getAbsolutePath(), "/tests/quiz_category" + languageSuffix + ".json");
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileCategories)));
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, which the JSON parser does not need.
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try{
                bufferedReader.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        String categories = stringBuffer.toString();

        JSONArray jsonArray;
        try {
            // An empty string from a failed read makes JSONObject throw, the catch below prints
            // it, and the history list stays empty.
            jsonArray = new JSONObject(categories).getJSONArray("items");
            // Unset keys default to "none", which only matches an item whose quiz_id is literally
            // "none".
            String[] lastQuizes = { PreferenceManager.getDefaultSharedPreferences(appContext).getString("lastquiz","none"),
                    PreferenceManager.getDefaultSharedPreferences(appContext).getString("prelastquiz","none"),
                    PreferenceManager.getDefaultSharedPreferences(appContext).getString("preprelastquiz","none")};
            String quizId,quizName;
            int quizLevel;
            // The outer loop runs over recency slots, so list order follows the slots, not the
            // file: with lastquiz "b" and prelastquiz "a", "b" is listed before "a" wherever they
            // sit in the array.
            for(int j = 0; j<3; j++) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    quizId = jsonObject.getString("quiz_id");
                    if(quizId.equals(lastQuizes[j])) {
                        quizName = jsonObject.getString("quiz_rus_name");
                        quizLevel = jsonObject.getInt("level");
                        quizList.add(new QuizItem(quizId, quizName, quizLevel));
                        // The matched item is taken out of the array so a later slot holding the
                        // same id cannot add it a second time.
                        jsonArray.remove(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter was built over an empty list, so it has to be told once the list is filled.
        adapter.notifyDataSetChanged();

        adapter.itemClickListener = new HistoryItemClickListener(this);

        final ImageView returnToMenu = findViewById(R.id.btnBackToMain);

        returnToMenu.setOnClickListener(new BackToMainListener(this));
    }
}
