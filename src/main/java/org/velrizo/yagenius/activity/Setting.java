/*
 * A settings screen that hands the language, rules, delete and back controls to listener objects,
 * each built with this activity. It also holds a socket endpoint and a connect method that opens a
 * SocketConnection on a background thread. On failure, connect clears the connection and raises
 * the port, then may schedule another attempt on the UI thread, which starts a fresh thread.
 * onCreate does not call connect.
 */
package org.velrizo.yagenius.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import base.BaseActivity;

import t7.SocketConnection;

import org.velrizo.yagenius.R;

import listeners.RulesClickListener;
import listeners.BackToMainListener;
import listeners.DeleteClickListener;
import listeners.LanguageClickListener;

public class Setting extends BaseActivity {
    public Button langButton, rulesButton, deleteButton;
    public int port = 4334;
    public String host = "203.0.113.10";
    public SocketConnection connection;
    public Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context=this.getApplicationContext();
        langButton = findViewById(R.id.btnLang);
        rulesButton = findViewById(R.id.btnGoToRul);
        deleteButton = findViewById(R.id.btnDelete);
        rulesButton.setOnClickListener(new RulesClickListener(this));
        langButton.setOnClickListener(new LanguageClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        ImageView imageView = findViewById(R.id.btnBackToMain);
        imageView.setOnClickListener(new BackToMainListener(this));
    }
    public final void connect() {
        // Each call replaces the previous connection object, and the field is then written from
        // the worker thread as well as read on the caller's side.
        connection = new SocketConnection(host, port, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // open() runs on a worker thread because Android does not allow network I/O on
                    // the main thread.
                    connection.open();
                    Log.d(null, "Соединение установлено");

                    Log.d(null, "(connection != null) = " + (connection != null));
                } catch (Exception e) {
                    Log.e(null, e.getMessage() + "");
                    // Nulling the field marks the attempt as failed. The port is changed only on
                    // failure, so after a success a later call reuses the same port.
                    connection = null;
                    port++;
                    // Starting from 4334 the first failure makes the port 4335, which fails the
                    // port < 4335 check below, so one port is tried; the port then goes back to
                    // 4334 so that a later call starts from it again.
                    Log.d("Port", port + "");
                    // Retry on the next port while it is below the limit
                    if (port < 4335)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry goes back to the UI thread, so connect builds a new
                                // connection and starts a new thread just as it does on a first
                                // call.
                                connect();
                            }
                        });
                    else
                        port = 4334;
                }
            }
        }).start();
    }
}
