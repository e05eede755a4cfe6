/*
 * Exercises the shop screen: its item list, downloading a free quiz into the quiz list, and paths
 * that must register nothing. Those paths are no network, servers down, unpaid items, refused
 * purchase results and a zip entry that leaves its folder. Before each test the servers are
 * started and reset, app data is copied, and the "testshop" assets are copied by AssetCopier. The
 * list has three rows: 0 asks for the subscription "bez_reklami", 1 downloads quiz 4 and 2 asks
 * for product "6". open() waits for shop.online so taps land on a loaded list.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.copyData;
import static org.velrizo.yagenius.AppTestSupport.nextStarted;
import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import assets.AssetCopier;
import data.QuizData;
import g2.BillingCache;
import g2.BillingProcessor;
import g2.TransactionDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.velrizo.yagenius.R;

import server.StandInServers;
import storage.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class TestShopActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void data() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        copyData(context);
        new AssetCopier(5).copy(context, "testshop", "testshop");
    }

    TestShopActivity open() throws Exception {
        final TestShopActivity shop = Robolectric.buildActivity(TestShopActivity.class).setup().get();
        waitUntil(() -> shop.online);
        return shop;
    }

    /**
     * Lays out the list at a fixed 480 by 2000 pixels so the view holder for the position exists
     * to be clicked.
     */
    void tap(TestShopActivity shop, int position) {
        RecyclerView list = shop.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    List<String> names(TestShopActivity shop) {
        List<String> names = new ArrayList<>();
        for (s7.ShopItem item : shop.items) names.add(item.rusName);
        return names;
    }

    String lastRequest() {
        // Reads the last purchase request from the BillingCache store as "type:id", for example
        // "inapp:6"; null means no purchase was asked for.
        return context.getSharedPreferences(BillingCache.STORE, 0).getString(context.getPackageName() + ".purchase.last.v2_6", null);
    }

    void assertNothingRegistered() {
        // Quiz 4 is the free download and 6 the paid one. Neither folder may exist, and the quiz
        // list must keep its three entries.
        assertFalse(new File(context.getFilesDir(), "tests/tests/4").exists() || new File(context.getFilesDir(), "tests/tests/6").exists());
        assertEquals(3, QuizData.getQuizzes(context).length());
    }

    // nothing downloaded, registered, reloaded
    void nothingHappened(TestShopActivity shop) {
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shop.isFinishing());
        assertNothingRegistered();
        assertFalse(UserPrefs.isAdFree(context));
    }

    @Test
    public void freeQuizIsDownloadedAndJoinsTheQuizList() throws Exception {
        final TestShopActivity shop = open();
        assertEquals("Магазин", ((TextView) shop.findViewById(R.id.toolbartitle)).getText().toString());
        assertEquals(Arrays.asList("Месяц без рекламы", "Столицы мира", "Русская литература"), names(shop));
        // The progress dialog shows until the download ends. The shop then finishes and restarts
        // itself, and the quiz sits under tests/tests/4 at level 0. A reopened shop no longer
        // lists it, and the menu shows it fourth.
        tap(shop, 1);
        assertTrue(shop.progressDialog.isShowing());
        waitUntil(shop::isFinishing);
        assertFalse(shop.progressDialog.isShowing());
        assertEquals(TestShopActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
        assertTrue(new File(context.getFilesDir(), "tests/tests/4/questions.json").isFile());
        assertEquals(0, QuizData.getQuiz(context, "4").getInt("level"));
        assertEquals(Arrays.asList("Месяц без рекламы", "Русская литература"), names(open()));
        assertEquals("Столицы мира", Robolectric.buildActivity(MenuActivity.class).setup().get().quizList.get(3).name);
    }

    @Test
    public void failedDownloadRegistersNothingAndSaysSo() throws Exception {
        final TestShopActivity shop = open();
        // The servers are stopped after the list has loaded, so only the download fails. The
        // dialog closes, nothing is registered, the shop stays open and a toast says the server
        // does not answer.
        StandInServers.stop();
        tap(shop, 1);
        waitUntil(() -> !shop.progressDialog.isShowing());
        assertNothingRegistered();
        assertFalse(shop.isFinishing());
        assertEquals("Сервер не отвечает. Проверьте подключение к интернету.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutConnectionNothingIsDownloadedOrRegistered() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network shop.online never turns true, so the screen is built directly and
        // given a short wait. Each tap then gives the toast, two in all, and no purchase is asked
        // for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestShopActivity offline = Robolectric.buildActivity(TestShopActivity.class).setup().get();
        Thread.sleep(300);
        tap(offline, 1);
        tap(offline, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Сервер не отвечает. Проверьте подключение к интернету.", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest());
        nothingHappened(offline);
    }

    @Test
    public void unpaidItemOrSubscriptionDownloadsNothing() throws Exception {
        TestShopActivity shop = open();
        // The paid quiz and the subscription only record a purchase request. With no purchase
        // coming back, nothing is downloaded and ads stay on.
        tap(shop, 2);
        assertEquals("inapp:6", lastRequest());
        tap(shop, 0);
        assertEquals("subs:bez_reklami", lastRequest());
        nothingHappened(shop);
    }

    @Test
    public void storedPurchaseIsNotBoughtAgainAndStoredSubscriptionRemovesAds() throws Exception {
        new BillingCache(context, BillingCache.PRODUCTS).i("6", "{\"productId\":\"6\"}", "c2ln");
        new BillingCache(context, BillingCache.SUBSCRIPTIONS).i("bez_reklami", "{\"productId\":\"bez_reklami\"}", "c2ln");
        // With entries for product "6" and the subscription given to BillingCache before the shop
        // opens, the paid quiz asks for no purchase and downloads nothing, while the subscription
        // row turns ads off.
        TestShopActivity shop = open();
        tap(shop, 2);
        assertNull(lastRequest());
        nothingHappened(shop);
        tap(shop, 0);
        assertTrue(UserPrefs.isAdFree(context));
    }

    @Test
    public void purchaseResultThatFailedOrCannotBeVerifiedIsRefused() throws Exception {
        TestShopActivity shop = open();
        final List<Integer> errors = new ArrayList<>();
        // Collects error codes, and any purchase fails the test.
        shop.billingProcessor.g = new BillingProcessor.IBillingHandler() {
            public void onBillingError(int code, Throwable error) { errors.add(code); }
            public void onProductPurchased(String productId, TransactionDetails details) { fail("bought " + productId); }
            public void e() { } public void k() { }
        };
        // Three results arrive under the same request code. Missing data is only logged. A result
        // marked OK with purchase data and a signature is refused with 102, and a cancel with
        // response code 1 reports 1.
        shop.onActivityResult(32459, Activity.RESULT_OK, null);
        assertEquals("handleActivityResult: data is null!", ShadowLog.getLogsForTag("iabv3").get(0).msg);
        shop.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"6\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        shop.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(Arrays.asList(102, 1), errors);
        assertTrue(new BillingCache(context, BillingCache.PRODUCTS).b.isEmpty());
    }

    @Test
    public void zipEntryOutsideTheQuizFolderIsRefused() throws Exception {
        TestShopActivity shop = open();
        // The entry "../../evil.txt" under tests/tests resolves to files/evil.txt, outside the
        // quiz folder. unzip must throw IOException, and no file may appear there.
        File zip = new File(context.getFilesDir(), "7.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../../evil.txt"));
            out.write(1);
        }
        try {
            shop.new QuizDownloadTask("7").unzip(zip, new File(context.getFilesDir(), "tests/tests"));
            fail("unzipped outside");
        } catch (IOException e) {
        }
        assertFalse(new File(context.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void backAsksBeforeLeavingAndClosingReleasesBilling() throws Exception {
        ActivityController<TestShopActivity> controller = Robolectric.buildActivity(TestShopActivity.class).setup();
        TestShopActivity shop = controller.get();
        // Back only shows the exit dialog. btnBackToMain finishes the screen, and the controller
        // then pauses, stops and destroys it before the billing check.
        shop.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnYesExit).isShown());
        assertFalse(shop.isFinishing());
        shop.findViewById(R.id.btnBackToMain).performClick();
        assertTrue(shop.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(shop.billingProcessor.g());
    }
}
