/*
 * Shows a level splash screen for the quiz named in the launching intent. It picks a layout by SDK
 * version, shows the logo for the stored level, pulses the sun and ray images forever and plays a
 * fanfare through the shared SoundPlayer.player. The logo's beginAnimation drives the network
 * side: its start calls connect, which opens a SocketConnection on a background thread and walks
 * up the ports on failure, and its end either closes the connection or calls sendResults when a
 * user name is stored. connection and serverPort are shared by these methods and reassigned only
 * on the UI thread. sendResults relies on connect having assigned the field, and connects by
 * itself when it finds null. The button finishes the screen and releases the shared player.
 */
package org.velrizo.yagenius.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import base.BaseActivity;

import data.QuizData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.velrizo.yagenius.R;

import storage.UserPrefs;

import t7.SocketConnection;

import v7.SoundPlayer;

public class ZastavkaActivity extends BaseActivity {
    public Button otlButton;
    /**
     * beginAnimation plays on the level logo and its listener starts the connection and the
     * sending; buttonAnimation plays on the close button.
     */
    public Animation beginAnimation, buttonAnimation;
    public ImageView sunImage,  ray1Image, ray2Image, rayImage3, rayImage4, rayImage5, rayImage6, rayImage7, logoLevelImage;
    public Context context;
    public String quizName;
    public int quizLevel;
    /**
     * Assigned by connect before each open attempt and set back to null by its failure callback;
     * null here means no attempt has been made yet or the last one failed.
     */
    public SocketConnection connection = null;
    public String serverHost = "203.0.113.10";
    /**
     * First port tried; it grows by one after each failed open, with retries stopping once it
     * reaches 2335, and in sendResults whenever no connection exists, up to 2375.
     */
    public int serverPort = 2324;
    public String logTag = "SOCKET";
    /**
     * Read once in onCreate: below 24 the alternate layout is inflated, and below 25 the logo is
     * decoded from res/raw instead of loaded as a drawable.
     */
    public int sdkVersion;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        // Set to "yes" when inflating the layout runs out of memory; finish() does not leave
        // onCreate, so this flag is what skips every later step, including sound and the network
        // listener.
        String isOOM="";

        try {
            if (sdkVersion < 24){
                setContentView(R.layout.activity_zastavka_24);
            } else {
                setContentView(R.layout.activity_zastavka);
            }
        } catch (OutOfMemoryError exception){
            isOOM = "yes";
            finish();
        }
        // Kept so the animation listener can read UserPrefs after onCreate has returned.
        context = this;
        beginAnimation = AnimationUtils.loadAnimation(this, R.anim.begin);
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.knopka);

        otlButton = findViewById(R.id.btnOtl);
        if (!isOOM.equals("yes")) {
            otlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen finishes first, then the shared player is stopped, released and
                    // nulled, so the next screen that plays through SoundPlayer.player builds a
                    // new MediaPlayer, as onCreate here does when it finds null.
                    finish();
                    if (SoundPlayer.player != null && SoundPlayer.player.isPlaying()) {
                        SoundPlayer.player.stop();
                    }
                        // Any failure during reset or release is only logged, so the click still
                        // completes.
                        try {
                            if (SoundPlayer.player != null) {
                                SoundPlayer.player.reset();
                                SoundPlayer.player.release();
                                SoundPlayer.player = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });

            sunImage = findViewById(R.id.sun);
            logoLevelImage = findViewById(R.id.logoLevel);

            Intent intent = getIntent();
            // The "quiz" extra is the key QuizData.getLevel turns into the level code that picks
            // the logo and is later sent to the server.
            quizName = intent.getStringExtra("quiz");
            int levelCode = QuizData.getLevel(getApplicationContext(), quizName);
            quizLevel = levelCode;

            // Both branches map levels the same way: codes 1 to 8 each get their own image, 9 and
            // 10 share genius, and any other code, for example 0, shows nully.
            if (sdkVersion < 25) {
                int resourceID = R.raw.nully;
                if (levelCode == 1) {
                    resourceID = R.raw.diletant;
                } else if (levelCode == 2) {
                    resourceID = R.raw.clever_boy;
                } else if (levelCode == 3) {
                    resourceID = R.raw.student;
                } else if (levelCode == 4) {
                    resourceID = R.raw.aspirant;
                } else if (levelCode == 5) {
                    resourceID = R.raw.master;
                } else if (levelCode == 6) {
                    resourceID = R.raw.expert;
                } else if (levelCode == 7) {
                    resourceID = R.raw.professor;
                } else if (levelCode == 8) {
                    resourceID = R.raw.guru;
                } else if (levelCode == 9 || levelCode == 10) {
                    resourceID = R.raw.genius;
                }
                // decodeStream returns null for data it cannot decode, which leaves the view
                // without an image.
                Bitmap bitMap = loadRawBitmap(resourceID);
                logoLevelImage.setImageBitmap(bitMap);
            } else {
                Drawable logoImage;
                if (levelCode == 1) {
                    logoImage = getResources().getDrawable(R.drawable.diletant);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 2) {
                    logoImage = getResources().getDrawable(R.drawable.clever_boy);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 3) {
                    logoImage = getResources().getDrawable(R.drawable.student);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 4) {
                    logoImage = getResources().getDrawable(R.drawable.aspirant);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 5) {
                    logoImage = getResources().getDrawable(R.drawable.master);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 6) {
                    logoImage = getResources().getDrawable(R.drawable.expert);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 7) {
                    logoImage = getResources().getDrawable(R.drawable.professor);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 8) {
                    logoImage = getResources().getDrawable(R.drawable.guru);
                    logoLevelImage.setImageDrawable(logoImage);
                } else if (levelCode == 9 || levelCode == 10) {
                    logoImage = getResources().getDrawable(R.drawable.genius);
                    logoLevelImage.setImageDrawable(logoImage);
                } else {
                    logoImage = getResources().getDrawable(R.drawable.nully);
                    logoLevelImage.setImageDrawable(logoImage);
                }
            }
            ray1Image = findViewById(R.id.luch1);
            ray2Image = findViewById(R.id.luch2);
            rayImage3 = findViewById(R.id.luch3);
            rayImage4 = findViewById(R.id.luch4);
            rayImage5 = findViewById(R.id.luch5);
            rayImage6 = findViewById(R.id.luch6);
            rayImage7 = findViewById(R.id.luch7);

            // Each animator scales one image toward its target in X and Y over 1000 ms and,
            // repeating forever in REVERSE mode, swings back; with a single value the start is the
            // view's current scale, so 1.05 pulses between 1.0 and 1.05 when the layout leaves
            // scale unset.
            PropertyValuesHolder pvhXg1 = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
            PropertyValuesHolder pvhYg1 = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
            ObjectAnimator animg1 = ObjectAnimator.ofPropertyValuesHolder(sunImage, pvhXg1, pvhYg1);

            animg1.setDuration(1000);
            animg1.setRepeatCount(ObjectAnimator.INFINITE);
            animg1.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(ray1Image, pvhX, pvhY);

            anim.setDuration(1000);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setRepeatMode(ObjectAnimator.REVERSE);

            // Rays alternate: ray1Image, rayImage3 and rayImage5 grow to 1.05 while ray2Image,
            // rayImage4 and rayImage7 shrink to 0.9, so odd and even rays move in opposite
            // directions.
            PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(ray2Image, pvhX2, pvhY2);

            anim2.setDuration(1000);
            anim2.setRepeatCount(ObjectAnimator.INFINITE);
            anim2.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
            PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
            ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(rayImage3, pvhX3, pvhY3);

            anim3.setDuration(1000);
            anim3.setRepeatCount(ObjectAnimator.INFINITE);
            anim3.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX4 = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder pvhY4 = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            ObjectAnimator anim4 = ObjectAnimator.ofPropertyValuesHolder(rayImage4, pvhX4, pvhY4);

            anim4.setDuration(1000);
            anim4.setRepeatCount(ObjectAnimator.INFINITE);
            anim4.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX5 = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
            PropertyValuesHolder pvhY5 = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
            ObjectAnimator anim5 = ObjectAnimator.ofPropertyValuesHolder(rayImage5, pvhX5, pvhY5);

            anim5.setDuration(1000);
            anim5.setRepeatCount(ObjectAnimator.INFINITE);
            anim5.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX6 = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder pvhY6 = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            ObjectAnimator anim6 = ObjectAnimator.ofPropertyValuesHolder(rayImage6, pvhX6, pvhY6);

            anim6.setDuration(1000);
            anim6.setRepeatCount(ObjectAnimator.INFINITE);
            anim6.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX7 = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
            PropertyValuesHolder pvhY7 = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
            // anim6a targets rayImage6 as anim6 does, with the opposite scale, and both are
            // started below on the same properties.
            ObjectAnimator anim6a = ObjectAnimator.ofPropertyValuesHolder(rayImage6, pvhX7, pvhY7);

            anim6a.setDuration(1000);
            anim6a.setRepeatCount(ObjectAnimator.INFINITE);
            anim6a.setRepeatMode(ObjectAnimator.REVERSE);

            PropertyValuesHolder pvhX8 = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder pvhY8 = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            ObjectAnimator anim7 = ObjectAnimator.ofPropertyValuesHolder(rayImage7, pvhX8, pvhY8);

            anim7.setDuration(1000);
            anim7.setRepeatCount(ObjectAnimator.INFINITE);
            anim7.setRepeatMode(ObjectAnimator.REVERSE);

            // All nine start at the same moment, keeping the pulses in phase; none of them is
            // cancelled in this class.
            animg1.start();
            anim.start();
            anim2.start();
            anim3.start();
            anim4.start();
            anim5.start();
            anim6.start();
            anim6a.start();
            anim7.start();

            // The view animation starts on the first frame drawn after onCreate returns, so the
            // listener attached at the end of this method still receives onAnimationStart and
            // onAnimationEnd.
            logoLevelImage.setAnimation(beginAnimation);
            otlButton.setAnimation(buttonAnimation);

            Context applicationContext = getApplicationContext();


        // SoundPlayer.player is a static player shared across screens: an existing one is reset,
        // which returns it to the idle state setDataSource needs, and a new one is made when a
        // close button released the last.
        if (SoundPlayer.player == null) {
            SoundPlayer.player = new MediaPlayer();

        } else {
            SoundPlayer.player.reset();

        }
        AssetFileDescriptor fileDescriptor = null;
        try {
            // openFd gives a descriptor of the whole package file, so setDataSource below needs
            // the start offset and length of the mp3 within it; on IOException the descriptor
            // stays null and no data source is set.
            fileDescriptor = applicationContext.getAssets().openFd("zastavka/fanfare.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
            SoundPlayer.player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
        try {
            if (fileDescriptor != null) {
                SoundPlayer.player.setDataSource(
                        fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // The descriptor may be closed as soon as setDataSource returns; the player keeps
                // its own reference to the data.
                fileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepare is synchronous and blocks the UI thread until the player is ready; start
            // then begins playback at once.
            SoundPlayer.player.prepare();
            SoundPlayer.player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        beginAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
                // The connection is opened as the logo animation begins, so the background open
                // has the animation's whole duration to finish before onAnimationEnd sends.
                connect();
            }
            public void onAnimationEnd(Animation animation) {
                String name = UserPrefs.getUsername(context);
                // A null name or the literal "none" marks a user without an account: the
                // connection is closed unused; any other name gets its level sent.
                if (name == null || name.equals("none")) {
                    if (connection != null) {
                        connection.close();
                    }
                    Log.d(logTag, "Соединение закрыто");
                } else {
                    sendResults();
                }
            }
        });

    }
    }

    /**
     * Sends the quiz name, level, user name and key through a two-step exchange on a background
     * thread, waits on the calling thread for it to end, then closes the connection. With no
     * connection it moves to the next port, calls connect and calls itself again: connect assigns
     * the field before its thread starts, so the nested call finds it non-null and takes the send
     * branch. Once serverPort has reached 2375 nothing is sent.
     */
    public final void sendResults(){
        final String userName = UserPrefs.getUsername(context);
        String userPassword = UserPrefs.getUserKey(context);
        // One-element arrays let the anonymous Runnable write values that the waiting code reads;
        // both become "" whether the exchange succeeds or throws, and that is what lets the
        // closing step run.
        final String[] response = {null};
        final String[] msg = {null};
        Thread sendThread = null;
        if (connection == null) {
            Log.d(logTag, "Соединение не установлено");
            // Try the next port, reconnect and resend
            if(serverPort < 2375) {
                serverPort = serverPort + 1;
                connect();
                sendResults();
            }
        } else {
            Log.d(logTag, "Отправка сообщения");
            // the thread keeps the connection it was started for, whatever a failed open does to the field
            final SocketConnection sendConnection = connection;
            sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String send = "lets_do_it";
                    // Fields are joined with commas, e.g. quiz "q1", level 3, user "u" and key "k"
                    // give "q1,3,u,k".
                    String message = quizName + "," + quizLevel + "," + userName + "," + userPassword;
                    try {
                        // The exchange sends "quizlevel", reads one reply, and sends the record
                        // only if that reply equals "lets_do_it"; any other reply ends the
                        // exchange without sending.
                        sendConnection.send("quizlevel".getBytes(StandardCharsets.UTF_8));
                        response[0] = sendConnection.receive();
                        if (response[0].equals(send)) {
                            sendConnection.send(message.getBytes(StandardCharsets.UTF_8));
                            Log.d(logTag, "Отправлено");
                        }
                        msg[0] = "";
                    } catch (Exception re) {
                        // Errors are only logged; the "" values still mark the exchange as
                        // finished.
                        Log.e(logTag, re.getMessage() + "");
                        response[0] = "";
                        msg[0] = "";
                    }

                }
            });

            sendThread.start();
        }
        // Wait for the sending thread to finish before closing the connection
        while (sendThread!=null && sendThread.isAlive());  {
            // The while statement ends at its own semicolon, so this block runs once after the
            // wait; the thread sets both values on every path, so the connection is closed
            // whenever a send was started, while with no thread both stay null and nothing is
            // closed.
            if (!(response[0] == null || msg[0] == null)) {
                Log.d(logTag, "Closed");
                if (connection != null) {
                    connection.close();
                }
                Log.d(logTag, "Соединение закрыто");
            }
        }
    }

    /**
     * Creates the SocketConnection for the current host and port on the calling thread, so the
     * field is non-null as soon as this returns, then opens it on a new thread. On failure the
     * UI-thread callback clears the field, moves to the next port and retries while the port is
     * below 2335: starting from 2324 that tries 2324 through 2334, eleven attempts in all.
     */
    public final void connect() {
        connection = new SocketConnection(serverHost, serverPort, 0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    connection.open();
                    Log.d(logTag, "Соединение установлено");
                    Log.d(logTag, "(connection != null) = " + (connection != null));
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage() + "");
                    // the connection and the port are changed on the UI thread alone, as sendResults does
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connection = null;
                            serverPort = serverPort + 1;
                            Log.d("Port", ""+serverPort);
                            if(serverPort < 2335){
                                connect();
                            }
                        }
                    });

                }

            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Adds nothing to the base class's start handling.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Decodes an image from res/raw and closes the stream whether or not decoding succeeded; the
     * result is null when the data cannot be decoded.
     */
    public Bitmap loadRawBitmap(int resource_id) {
        Resources resources = this.getResources();
        InputStream inputStream = resources.openRawResource(resource_id);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
