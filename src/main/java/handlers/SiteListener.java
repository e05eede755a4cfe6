/*
 * Click handler that opens the quiz site's address with an implicit ACTION_VIEW intent, so the
 * system picks which installed app shows the page.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.velrizo.yagenius.activity.GlavPage;

/**
 * Site opens the quiz site in the browser.
 */
public class SiteListener implements View.OnClickListener {
    public GlavPage page;

    public SiteListener(GlavPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://quizapp.example")));
    }
}
