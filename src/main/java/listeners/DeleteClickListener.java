/*
 * Click handler for the settings screen's delete button. It reads the stored name and key, and
 * only for a registered user does it call the Setting's connect() and run the server exchange on a
 * background thread. The local account is reset to "none" at once, without waiting for the server.
 */
package listeners;

import android.util.Log;
import android.view.View;

import java.nio.charset.StandardCharsets;

import org.velrizo.yagenius.activity.Setting;

import storage.UserPrefs;

import t7.SocketConnection;

/**
 * Delete: asks the game server to remove the registered user ("delete", then "name,key" once the
 * server answers "lets_do_it") and forgets the user here.
 */
public class DeleteClickListener implements View.OnClickListener {
    public Setting setting;

    public DeleteClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        final String name = UserPrefs.getUsername(setting.context);
        final String key = UserPrefs.getUserKey(setting.context);
        if (!name.equals("none")) {
            setting.connect();
            final SocketConnection connection = setting.connection;
            // Network calls stay off the UI thread; send and receive block until the connection
            // has opened or timed out.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.send("delete".getBytes(StandardCharsets.UTF_8));
                        if (connection.receive().equals("lets_do_it")) {
                            connection.send((name + "," + key).getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (Exception e) {
                        Log.e("SOCKET", "delete: " + e.getMessage());
                    } finally {
                        // The connection is closed on success, on error and when the server gives
                        // another answer.
                        connection.close();
                    }
                }
            }).start();
        }
        UserPrefs.setUser(setting.context, "none", "none");
    }
}
