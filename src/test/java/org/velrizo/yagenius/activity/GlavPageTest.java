package org.velrizo.yagenius.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velrizo.yagenius.R;

import server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GlavPageTest {

    @Before
    public void startSite() {
        StandInServers.start();
        StandInServers.reset();
    }

    @Test
    public void launchCopiesDataShowsPageAndExitDialog() throws Exception {
        final GlavPage page = Robolectric.buildActivity(GlavPage.class).setup().get();
        File files = page.getFilesDir();
        assertTrue(new File(files, "tests/tests/1/questions.json").isFile());
        assertTrue(new File(files, "testshop/testshop.json").isFile());
        assertEquals("27", page.playsEndView.getText().toString());
        waitUntil(() -> !page.progressDialog.isShowing());
        waitUntil(() -> page.firstPlayerView.getText().length() > 0);
        System.out.println(page.firstPlayerView.getText() + " " + page.firstRatingView.getText());

        page.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNoExit).performClick();
        assertFalse(dialog.isShowing());

        page.toSiteButton.performClick();
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://quizapp.example", site.getDataString());
    }
}
