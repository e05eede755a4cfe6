package u7;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Shares the new level through VK.
 */
public class VkShareListener extends ShareChannelListener {

    public VkShareListener(ZastavkaNew activity) {
        // Package name of the VK app that receives the share.
        super(activity, "com.vkontakte.android");
    }
}
