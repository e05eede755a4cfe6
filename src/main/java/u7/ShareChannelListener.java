package u7;

import android.view.View;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Shares the new level through the given app; with no app (the channel button) any app may take it.
 */
public class ShareChannelListener implements View.OnClickListener {
    public ZastavkaNew activity;
    /**
     * Package name of the sharing app, or null to let the user pick any app.
     */
    public String app;

    public ShareChannelListener(ZastavkaNew activity) {
        this(activity, null);
    }

    public ShareChannelListener(ZastavkaNew activity, String app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        activity.shareAchievement(app);
    }
}
