/*
 * Shop button of the main page: OpenScreenListener with TestShopActivity as its fixed target.
 */
package handlers;

import org.velrizo.yagenius.activity.GlavPage;
import org.velrizo.yagenius.activity.TestShopActivity;

/**
 * Shop opens the quiz shop.
 */
public class ShopListener extends OpenScreenListener {

    public ShopListener(GlavPage page) {
        super(page, TestShopActivity.class);
    }
}
