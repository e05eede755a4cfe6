package u7;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Shares the new level through WhatsApp.
 */
public class WuShareListener extends ShareChannelListener {

    public WuShareListener(ZastavkaNew activity) {
        // Package name of the WhatsApp app that receives the share.
        super(activity, "com.whatsapp");
    }
}
