/*
 * Turns a tap on a list row into an InfoPageActivity launch, passing that row's quiz id as the
 * "index" extra.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.velrizo.yagenius.activity.HistoryActivity;
import org.velrizo.yagenius.activity.InfoPageActivity;

import data.QuizItem;

import x7.OnItemClickListener;

/**
 * A tapped quiz of a list opens its info page.
 */
public class HistoryItemClickListener implements OnItemClickListener {
    public Activity activity;
    public ArrayList<QuizItem> quizList;

    public HistoryItemClickListener(HistoryActivity activity) {
        // Keeps the activity's own list object rather than a snapshot, so a tap reads whatever the
        // list holds at that moment, and the position must be valid for it.
        this(activity, activity.quizList);
    }

    public HistoryItemClickListener(Activity activity, ArrayList<QuizItem> quizList) {
        this.activity = activity;
        this.quizList = quizList;
    }

    @Override
    public void onItemClick(int position, View view) {
        Intent intent = new Intent(activity, InfoPageActivity.class);
        intent.putExtra("index", quizList.get(position).id);
        activity.startActivity(intent);
    }
}
