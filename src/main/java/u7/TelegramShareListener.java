package u7;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Shares the new level through Telegram.
 */
public class TelegramShareListener extends ShareChannelListener {

    public TelegramShareListener(ZastavkaNew activity) {
        // Package name of the Telegram app that receives the share.
        super(activity, "org.telegram.messenger");
    }
}
