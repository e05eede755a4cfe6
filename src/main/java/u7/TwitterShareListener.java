package u7;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Shares the new level through Twitter.
 */
public class TwitterShareListener extends ShareChannelListener {

    public TwitterShareListener(ZastavkaNew activity) {
        // Package name of the Twitter app that receives the share.
        super(activity, "com.twitter.android");
    }
}
