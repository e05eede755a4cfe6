/*
 * Builds the quiz list screen: each entry of the category file becomes a QuizItem with id, Russian
 * name and level, shown in a RecyclerView by HistoryAdapter. The same list instance goes to
 * HistoryItemClickListener, so the positions shown and the items looked up on a tap match. The
 * back button closes the screen.
 */
package org.velrizo.yagenius.activity;

import android.os.Bundle;
import android.widget.TextView;

import adapters.HistoryAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import data.QuizData;
import data.QuizItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velrizo.yagenius.R;

import listeners.BackToMainListener;

import ui.HistoryItemClickListener;

/**
 * The quiz list: every quiz of the category file with its level; a tap opens its info page.
 */
public class MenuActivity extends BaseActivity {
    public ArrayList<QuizItem> quizList = new ArrayList<>();
    public HistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the history screen's layout, with the toolbar title changed to the tests label.
        setContentView(R.layout.activity_history);
        setSupportActionBar(findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.toolbartitle)).setText("Тесты");

        JSONArray quizzes = QuizData.getQuizzes(this);
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject quiz = quizzes.optJSONObject(i);
            // Missing fields become an empty string or level 0.
            quizList.add(new QuizItem(quiz.optString("quiz_id"), quiz.optString("quiz_rus_name"), quiz.optInt("level")));
        }
        RecyclerView recyclerView = findViewById(R.id.rvHisContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(getApplicationContext(), this, quizList);
        // The listener is set before setAdapter and reads the same quizList the adapter displays.
        adapter.itemClickListener = new HistoryItemClickListener(this, quizList);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnBackToMain).setOnClickListener(new BackToMainListener(this));
    }
}
