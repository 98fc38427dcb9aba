/*
 * Plays one of three tracks for a chosen session on an Android screen, with a seek bar, a sleep
 * timer, a shortcut to the home screen for listening in the background, and a notification when
 * the screen is left while music plays. onCreate reads the session number and an ads flag from
 * shared preferences. cargaimgs, imgspeques and initViews then set the large picture, the three
 * track buttons and the player for track 1. The track buttons release the current player, set
 * quecancion and rebuild through initViews, which calls elsiguiente to create the new player.
 * mediaPlayer, quesesion and quecancion are shared across the methods, and the player must exist
 * before any method calls isPlaying on it.
 */
package evrotra.meditaterelaxsleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.concurrent.TimeUnit;

public class SesionesdeMusica extends Activity {

    /**
     * Pads hours, minutes and seconds to two digits each for the sleep-timer label, so 5400000 ms
     * shows as 01:30:00.
     */
    private static final String FORMAT = "%02d:%02d:%02d";

    /**
     * Holds the player for the selected track. elsiguiente overwrites this reference on each
     * rebuild, so the old player is released by the track buttons before the rebuild and by
     * onDestroy at the end.
     */
    private MediaPlayer mediaPlayer;
    int posicion=0;
    private Button playuno;
    private SeekBar seekBar;
    /**
     * Created with no looper argument while the activity is built on the main thread, so the
     * progress runnables run on the UI thread and may touch views. libmem removes everything still
     * queued here.
     */
    private final Handler handler = new Handler();

    /**
     * Datossesion keeps the selected session under "quesesiones". DatoCompraInapp keeps an ads
     * flag under "anunciossiono", where 1 loads the banner and 2 hides it.
     */
    SharedPreferences Datossesion, DatoCompraInapp;
    /**
     * The pictures, players, icons and titles chosen here cover sessions 1 to 10 only. Any other
     * value leaves each of those choices unmade.
     */
    int quesesion;
    private AdView mAdView;
    /**
     * A value of 1 requests an ad and 2 hides the ad view. Any other value does neither, so the
     * view stays visible and empty.
     */
    int anunciossino;

    Button sesion1, sesion2, sesion3, comodefondo, sleepmode;
    RelativeLayout fotosesion, relativegeneral;
    LinearLayout lassesiones, linearbotones, linearbanner;
    /**
     * Holds the sleep-timer length in milliseconds, which is the typed minutes times 60000. It is
     * static, so every instance of this class shares one value.
     */
    public static int tiempoapagar;
    /**
     * Stays null until the user confirms a sleep time, which is why libmem checks for null before
     * cancelling it.
     */
    CountDownTimer startcountdown;
    /**
     * Track within the session, from 1 to 3. Tracks 1 and 2 are bundled raw resources and track 3
     * is streamed.
     */
    int quecancion;

    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
    /**
     * Because every post uses this one id, a new notification replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    String url;
    /**
     * Shown while a streamed track prepares, and dismissed by the prepared or error listener
     * attached in cargandomusicadesdeurl.
     */
    ProgressDialog dialog;
    NotificationManagerCompat notificationManager;
    Intent notificacionIntent;
    PendingIntent pendingIntent;
    int icononotificacion;
    String titulonotificacion;
    String textonotificacion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sesionesmusica);

        fotosesion = findViewById(R.id.fotosesion);
        relativegeneral = findViewById(R.id.relativegeneral);
        lassesiones = findViewById(R.id.lassesiones);
        linearbotones = findViewById(R.id.linearbotones);
        linearbanner= findViewById(R.id.linearbanner);

        sesion1 = findViewById(R.id.sesion1);
        sesion2 = findViewById(R.id.sesion2);
        sesion3 = findViewById(R.id.sesion3);

        playuno = findViewById(R.id.playuno);
        comodefondo = findViewById(R.id.comodefondo);
        sleepmode = findViewById(R.id.sleepmode);
        seekBar = findViewById(R.id.seekBar1);

        DatoCompraInapp= getSharedPreferences("comprainappluna", Context.MODE_PRIVATE);
        // With the default "1", ads are shown when nothing has been stored. parseInt throws
        // NumberFormatException if the stored text is not an integer.
        String guardado = DatoCompraInapp.getString("anunciossiono", "1");
        anunciossino=Integer.parseInt(guardado);

        // The listener is empty and nothing waits for it, so the ad request below is built whether
        // or not initialization has finished.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);

        if (anunciossino==1){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        if (anunciossino==2){
            mAdView.setVisibility(View.GONE);
        }

        Datossesion = getSharedPreferences("lassesiones", Context.MODE_PRIVATE);
        // With the default "1", the first session opens when none has been saved. guardasesion
        // writes this key.
        String guardadas = Datossesion.getString("quesesiones", "1");
        quesesion=Integer.parseInt(guardadas);


        // Every opening starts on track 1, so cargaimgs and elsiguiente (through initViews) pick
        // that session's first picture and its bundled track.
        quecancion=1;
        cargaimgs();
        imgspeques();

        // The track buttons stay visible and the seek bar hidden until playback starts.
        // startPlayProgressUpdater swaps the two while music plays.
        lassesiones.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.INVISIBLE);


        // This has to come after quesesion and quecancion are set, because elsiguiente reads both
        // to choose the player.
        initViews();
    }


    /**
     * Sets the large picture from the pair of session and track. For example, session 4 with track
     * 2 gives sesion42. The background is cleared first, so a pair outside 1–10 and 1–3 leaves it
     * empty.
     */
    public void cargaimgs() {

        fotosesion.setBackground(null);

        ////// SESION 1
        if (quesesion==1 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion11);}
        if (quesesion==1 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion12);}
        if (quesesion==1 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion13);}

        ////// SESION 2
        if (quesesion==2 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion21);}
        if (quesesion==2 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion22);}
        if (quesesion==2 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion23);}

        ////// SESION 3
        if (quesesion==3 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion31);}
        if (quesesion==3 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion32);}
        if (quesesion==3 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion33);}

        ////// SESION 4
        if (quesesion==4 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion41);}
        if (quesesion==4 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion42);}
        if (quesesion==4 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion43);}

        ////// SESION 5
        if (quesesion==5 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion51);}
        if (quesesion==5 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion52);}
        if (quesesion==5 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion53);}

        ////// SESION 6
        if (quesesion==6 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion61);}
        if (quesesion==6 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion62);}
        if (quesesion==6 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion63);}

        ////// SESION 7
        if (quesesion==7 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion71);}
        if (quesesion==7 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion72);}
        if (quesesion==7 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion73);}

        ////// SESION 8
        if (quesesion==8 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion81);}
        if (quesesion==8 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion82);}
        if (quesesion==8 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion83);}

        ////// SESION 9
        if (quesesion==9 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion91);}
        if (quesesion==9 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion92);}
        if (quesesion==9 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion93);}

        ////// SESION 10
        if (quesesion==10 && quecancion==1) {fotosesion.setBackgroundResource(R.drawable.sesion101);}
        if (quesesion==10 && quecancion==2) {fotosesion.setBackgroundResource(R.drawable.sesion102);}
        if (quesesion==10 && quecancion==3) {fotosesion.setBackgroundResource(R.drawable.sesion103);}

    }

    /**
     * Gives the three track buttons the small pictures of the current session. It reads only
     * quesesion, so onCreate calls it once. A session outside 1 to 10 leaves all three buttons
     * cleared.
     */
    public void imgspeques(){
        sesion1.setBackground(null);
        sesion2.setBackground(null);
        sesion3.setBackground(null);

        if (quesesion==1) {
            sesion1.setBackgroundResource(R.drawable.sesion11p);
            sesion2.setBackgroundResource(R.drawable.sesion12p);
            sesion3.setBackgroundResource(R.drawable.sesion13p);
        }
        if (quesesion==2) {
            sesion1.setBackgroundResource(R.drawable.sesion21p);
            sesion2.setBackgroundResource(R.drawable.sesion22p);
            sesion3.setBackgroundResource(R.drawable.sesion23p);
        }
        if (quesesion==3) {
            sesion1.setBackgroundResource(R.drawable.sesion31p);
            sesion2.setBackgroundResource(R.drawable.sesion32p);
            sesion3.setBackgroundResource(R.drawable.sesion33p);
        }
        if (quesesion==4) {
            sesion1.setBackgroundResource(R.drawable.sesion41p);
            sesion2.setBackgroundResource(R.drawable.sesion42p);
            sesion3.setBackgroundResource(R.drawable.sesion43p);
        }
        if (quesesion==5) {
            sesion1.setBackgroundResource(R.drawable.sesion51p);
            sesion2.setBackgroundResource(R.drawable.sesion52p);
            sesion3.setBackgroundResource(R.drawable.sesion53p);
        }
        if (quesesion==6) {
            sesion1.setBackgroundResource(R.drawable.sesion61p);
            sesion2.setBackgroundResource(R.drawable.sesion62p);
            sesion3.setBackgroundResource(R.drawable.sesion63p);
        }
        if (quesesion==7) {
            sesion1.setBackgroundResource(R.drawable.sesion71p);
            sesion2.setBackgroundResource(R.drawable.sesion72p);
            sesion3.setBackgroundResource(R.drawable.sesion73p);
        }
        if (quesesion==8) {
            sesion1.setBackgroundResource(R.drawable.sesion81p);
            sesion2.setBackgroundResource(R.drawable.sesion82p);
            sesion3.setBackgroundResource(R.drawable.sesion83p);
        }
        if (quesesion==9) {
            sesion1.setBackgroundResource(R.drawable.sesion91p);
            sesion2.setBackgroundResource(R.drawable.sesion92p);
            sesion3.setBackgroundResource(R.drawable.sesion93p);
        }
        if (quesesion==10) {
            sesion1.setBackgroundResource(R.drawable.sesion101p);
            sesion2.setBackgroundResource(R.drawable.sesion102p);
            sesion3.setBackgroundResource(R.drawable.sesion103p);
        }

    }


    /**
     * Returns false after a toast when no network is active, and leaves the player untouched.
     * Otherwise it also releases the current player and rebuilds player and picture for the
     * current quecancion, so the check has side effects. lasesion3 relies on this to load the
     * streamed track.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network. This checks only
        // that a network exists, not that the stream can be reached.
        if(cn.getActiveNetworkInfo()==null)
        {

            Toast.makeText(getApplicationContext(),
                    getString(R.string.activarinternet),
                    Toast.LENGTH_LONG).show();
            return false;

        }
        else{

            // The release has to come before initViews, because elsiguiente overwrites mediaPlayer
            // without freeing the old player.
            if (mediaPlayer != null){
                mediaPlayer.release();
            }

            initViews();
            cargaimgs();
            return true;
        }
    }
    /**
     * Switches to bundled track 1. The old player is released, then initViews builds the new one
     * through elsiguiente and cargaimgs shows its picture.
     */
    public void lasesion1(View view) {
        quecancion = 1;

        if (mediaPlayer != null){
            mediaPlayer.release();
        }
        initViews();
        cargaimgs();
    }
    /**
     * Same as lasesion1, for bundled track 2.
     */
    public void lasesion2(View view) {
        quecancion = 2;

        if (mediaPlayer != null){
            mediaPlayer.release();
        }
        initViews();
        cargaimgs();
    }
    /**
     * Track 3 is streamed, so it loads only through isNetworkConnected, which rebuilds while
     * quecancion is already 3. With no network nothing is rebuilt, and quecancion goes back to the
     * earlier track so the picture and notification title still match the loaded player.
     */
    public void lasesion3(View view) {
        int anterior = quecancion;
        quecancion = 3;
        if (!isNetworkConnected()) {
            quecancion = anterior;
        }
    }

    /**
     * While music plays, opens the home screen in a new task. This sends the activity to the
     * background, and onPause posts the notification. onPause does not stop the player. A paused
     * player makes the button do nothing.
     */
    public void comodefondo(View view) {
        if (mediaPlayer.isPlaying()) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Offers the sleep timer only while music plays. setCancelable(false) means the dialog closes
     * only through its two buttons.
     */
    public void sleepmode(View view) {
        if (mediaPlayer.isPlaying()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.sleeptimer));
            builder.setMessage(getString(R.string.sleeptimeroff));
            builder.setCancelable(false);

            final EditText edittext = new EditText(this);
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Three digits allow at most 999 minutes, or 59940000 ms, which fits in an int. The
            // number input type keeps out signs and decimal points.
            edittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
            builder.setView(edittext);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String elnumero = edittext.getText().toString();
                    // Empty input closes the dialog without starting a timer.
                    if (!(elnumero.length() == 0 || elnumero.equals(""))){
                        // For example, "45" gives 2700000 ms. "0" gives a zero-length timer, and
                        // CountDownTimer then calls onFinish right away.
                        tiempoapagar = Integer.parseInt(edittext.getText().toString()) * 60000;

                        // Ticks once a second on the main thread, so onTick can write straight to
                        // the button label.
                        startcountdown = new CountDownTimer(tiempoapagar,1000) {
                            public void onTick(long millisUntilFinished) {
                                // The remaining time is split into parts. For example, 5400000 ms
                                // gives 1 hour, 90 - 60 = 30 minutes and 5400 - 5400 = 0 seconds,
                                // shown as 01:30:00.
                                sleepmode.setText("" + String.format(FORMAT,
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                            }
                            // finalizarApp stops and closes only if music is still playing. If the
                            // track is paused when time runs out, the screen stays open.
                            public void onFinish() {
                                finalizarApp();
                            }
                        };
                        startcountdown.start();

                        // The button shows the countdown on a different background and stops
                        // taking clicks, so a second timer cannot start while one runs. Nothing in
                        // this class makes it clickable again.
                        sleepmode.setBackground(null);
                        sleepmode.setBackgroundResource(R.drawable.botonsleep);
                        sleepmode.setClickable(false);
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }


    /**
     * Does nothing when the player is not playing.
     */
    public void finalizarApp(){
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            libmem();
            finish();
        }
    }


    /**
     * Rebinds the play button, creates the player through elsiguiente, and attaches the seek-bar
     * touch handler. It runs on every track change, so the listeners are replaced each time. They
     * read mediaPlayer when fired, so they act on the current player.
     */
    private void initViews() {
        playuno = findViewById(R.id.playuno);
        playuno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });

        elsiguiente();

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekChange(v);
                // Returning false lets the SeekBar handle the touch and move its thumb. This
                // listener runs before the bar handles the event, so each seek uses the progress
                // left by the previous touch event.
                return false;
            }
        });
    }

    /**
     * Progress is in milliseconds, because the bar's maximum is the track duration. While playing,
     * it shows the seek bar and schedules itself again 1000 ms later. Once the player is not
     * playing, the chain stops and the paused layout comes back.
     */
    public void startPlayProgressUpdater() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());

        if (mediaPlayer.isPlaying()) {
            lassesiones.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.VISIBLE);

            Runnable nextUpdate = new Runnable() {
                public void run() {
                    startPlayProgressUpdater();
                }
            };
            // Each queued runnable stays in handler until it runs or libmem removes it.
            handler.postDelayed(nextUpdate,1000);
        }  else {
            // This branch runs on the first tick after a pause or stop. It restores the track
            // buttons, the play label and icon, and a zeroed bar.
            lassesiones.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.INVISIBLE);

            mediaPlayer.pause();
            playuno.setText(getString(R.string.play_str1));
            playuno.setBackground(getResources().getDrawable(R.drawable.play1));
            seekBar.setProgress(0);
        }
    }

    /**
     * Seeks only while playing, so touches on the bar do nothing to a paused track.
     */
    private void seekChange(View v) {
        if(mediaPlayer.isPlaying()){
            SeekBar sb = (SeekBar)v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    /**
     * The button's label holds the play or pause state. A label equal to the play string means
     * start, and anything else means pause.
     */
    private void buttonClick() {

        if (playuno.getText().toString().equals(getString(R.string.play_str1))) {
            playuno.setText(getString(R.string.pause_str1));
            playuno.setBackground(getResources().getDrawable(R.drawable.pause1));

            try {
                // Looping repeats the track until it is paused, stopped, or closed by the sleep
                // timer.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                // Starts the once-a-second progress chain, which also swaps the track buttons for
                // the seek bar.
                startPlayProgressUpdater();
            } catch (IllegalStateException e) {
                // A player that cannot start, such as a stream that failed to load, cannot pause
                // either, so only the play label and icon come back.
                playuno.setText(getString(R.string.play_str1));
                playuno.setBackground(getResources().getDrawable(R.drawable.play1));
            }
        }else {
            // Only the label is reset here. The play icon comes back on the updater's next tick,
            // when it finds the player no longer playing.
            playuno.setText(getString(R.string.play_str1));
            mediaPlayer.pause();
        }

    }



/**
 * clear() drops every key in this preferences file before the session is written, so "quesesiones"
 * is the only key left. commit() writes synchronously.
 */
public void guardasesion() {
    SharedPreferences.Editor editor = Datossesion.edit();
    editor.clear();
    editor.putString("quesesiones", String.valueOf(quesesion));
    editor.commit();
}

    @Override
    public void onBackPressed() {

        // libmem stops playback, the timer and the updates before finish. onDestroy then runs
        // libmem again and releases the player.
        libmem();
        finish();
    }

/**
 * Stops the music, the timer and the progress updates, then drops view backgrounds so their
 * drawables are no longer held by these views.
 */
public void libmem(){

        // A paused player is not stopped here. onDestroy frees it with release.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

    if (startcountdown != null) {
        startcountdown.cancel();
    }
    // A null token removes every pending runnable on this handler, which ends the progress chain.
    handler.removeCallbacksAndMessages(null);


    fotosesion.setBackground(null);
    lassesiones.setBackground(null);

    sesion1.setBackground(null);
    sesion2.setBackground(null);
    sesion3.setBackground(null);

    // Hides the controls so nothing can be pressed while the activity finishes.
    seekBar.setVisibility(View.INVISIBLE);
    playuno.setVisibility(View.INVISIBLE);
    linearbotones.setBackground(null);
    comodefondo.setBackground(null);
    playuno.setBackground(null);

    sleepmode.setBackground(null);
    sleepmode.setText("");
}

    /**
     * Releases the player once the screen is gone; libmem first stops what could still reach it.
     */
    @Override
    public void onDestroy() {
        libmem();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning here, for example from the notification, this restarts the progress updates
        // and the seek-bar layout if the music is still playing.
        if (mediaPlayer.isPlaying()) {
            startPlayProgressUpdater();
        }
    }



    /**
     * Keeps a dialog that cannot be cancelled on screen while the stream prepares, so the play
     * button cannot be pressed meanwhile. It closes once the stream is prepared or fails.
     */
    public void cargandomusicadesdeurl(){
        dialog = new ProgressDialog(SesionesdeMusica.this);
        dialog.setTitle(getString(R.string.loading));
        dialog.setMessage(getString(R.string.esperar));
        dialog.setCancelable(false);

        Window windowProgressDialog = dialog.getWindow();
        windowProgressDialog.setGravity(Gravity.CENTER);
        dialog.show();


        // prepareAsync has already been called when these listeners are attached. That works
        // because the player was created on the main thread, so its callbacks are delivered there.
        // The main thread is still busy here, so the listeners are in place before a callback
        // runs. The seek bar maximum waits until now because a streamed track's duration is only
        // known once it is prepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dialog.dismiss();
                seekBar.setMax(mediaPlayer.getDuration());
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dialog.dismiss();
                // Returning true marks the error as handled, so the player does not go on to call
                // a completion listener. Dismissing the dialog hands the screen back to the user.
                return true;
            }
        });
    }

    /**
     * Replaces mediaPlayer with the player for the current session and track. A fresh idle player
     * comes first so the streamed branch has one to give a data source to. The bundled branches
     * swap it for the player create() returns, which is already prepared, so their duration goes
     * straight to the seek bar, and release the idle one. A session outside 1 to 10 or a track
     * outside 1 to 3 leaves the idle player in place. This only overwrites the reference, which is
     * why the track buttons release the old player before calling it.
     */
    public void elsiguiente() {

        // the first two tracks of each session are bundled, the third one is streamed
        mediaPlayer = new MediaPlayer();
        // Keeps the idle player so that, if a bundled branch replaces mediaPlayer, a reference
        // comparison can find and release it.
        MediaPlayer vacio = mediaPlayer;
        try {
            // Each condition tests a different pair of session and track, so at most one of the
            // thirty runs. MediaPlayer.create returns a player that is already prepared, so
            // getDuration can be read at once.
            if (quesesion==1 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.yoga1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==1 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.yoga2); seekBar.setMax(mediaPlayer.getDuration());}
            // prepareAsync returns straight away, before the track is ready.
            // cargandomusicadesdeurl then shows the blocking dialog and attaches the listeners
            // that set the bar's maximum once the track is prepared.
            if (quesesion==1 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/yoga3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==2 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.meditacion1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==2 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.meditacion2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==2 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/meditacion3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==3 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.celta1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==3 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.celta2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==3 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/celta3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==4 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.dormirbebe1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==4 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.dormirbebe2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==4 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/dormirbebe3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==5 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.naturaleza1lluvia); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==5 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.naturaleza2bosque); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==5 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/naturaleza3fuego.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==6 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.musicatibetana1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==6 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.musicatibetana2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==6 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/musicatibetana3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==7 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.musicaclasica1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==7 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.musicaclasica2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==7 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/musicaclasica3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==8 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.musicapiano1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==8 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.musicapiano2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==8 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/musicapiano3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==9 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.guitarra1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==9 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.guitarra2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==9 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/guitarra3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

            if (quesesion==10 && quecancion==1) { mediaPlayer= MediaPlayer.create(this,R.raw.dormir1); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==10 && quecancion==2) { mediaPlayer= MediaPlayer.create(this,R.raw.dormir2); seekBar.setMax(mediaPlayer.getDuration());}
            if (quesesion==10 && quecancion==3) { mediaPlayer.setDataSource("https://www.music-host.example/relaxmusic/dormir3.mp3"); mediaPlayer.prepareAsync(); cargandomusicadesdeurl();}

        } catch (Exception e) {

            // An exception from setDataSource, prepareAsync or create is only printed. The method
            // still goes on to release the idle player if it was replaced.
            e.printStackTrace();
        }
        // Equal references mean the streamed branch, or no branch, used the idle player, so it
        // must stay alive.
        if (mediaPlayer != vacio) {
            vacio.release();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Posts the notification when the screen is left while music plays. Playback itself keeps
        // going.
        if (mediaPlayer.isPlaying()) {
           notificacion();
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist from API 26 on. Calling this again with the same id does not
        // create a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }



    /**
     * Chooses the icon from the session, then builds the title from the "listening" string, the
     * session's category string and the track number. For example, session 5 track 2 gives that
     * string, the nature string, and " 2". Values out of range leave the fields as they were set
     * last.
     */
    private void notificacion(){

        createNotificationChannel();

        if (quesesion==1) {icononotificacion=R.drawable.ico1;}
        if (quesesion==2) {icononotificacion=R.drawable.ico2;}
        if (quesesion==3) {icononotificacion=R.drawable.ico3;}
        if (quesesion==4) {icononotificacion=R.drawable.ico4;}
        if (quesesion==5) {icononotificacion=R.drawable.ico5;}
        if (quesesion==6) {icononotificacion=R.drawable.ico6;}
        if (quesesion==7) {icononotificacion=R.drawable.ico7;}
        if (quesesion==8) {icononotificacion=R.drawable.ico8;}
        if (quesesion==9) {icononotificacion=R.drawable.ico9;}
        if (quesesion==10) {icononotificacion=R.drawable.ico10;}

        //////////// 1
        if (quesesion==1 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.yoga) +" 1"; };

        if (quesesion==1 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.yoga)+" 2"; };

        if (quesesion==1 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.yoga)+" 3"; };

        //////////// 2
        if (quesesion==2 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.meditacion) +" 1"; };

        if (quesesion==2 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.meditacion)+" 2"; };

        if (quesesion==2 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.meditacion)+" 3"; };
        //////////// 3
        if (quesesion==3 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.celta) +" 1"; };

        if (quesesion==3 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.celta)+" 2"; };

        if (quesesion==3 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.celta)+" 3"; };
        //////////// 4
        if (quesesion==4 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.bebe) +" 1"; };

        if (quesesion==4 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.bebe)+" 2"; };

        if (quesesion==4 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.bebe)+" 3"; };
        //////////// 5
        if (quesesion==5 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.naturaleza) +" 1"; };

        if (quesesion==5 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.naturaleza)+" 2"; };

        if (quesesion==5 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.naturaleza)+" 3"; };
        //////////// 6
        if (quesesion==6 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.tibetana) +" 1"; };

        if (quesesion==6 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.tibetana)+" 2"; };

        if (quesesion==6 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.tibetana)+" 3"; };
        //////////// 7
        if (quesesion==7 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.clasica) +" 1"; };

        if (quesesion==7 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.clasica)+" 2"; };

        if (quesesion==7 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.clasica)+" 3"; };
        //////////// 8
        if (quesesion==8 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.piano) +" 1"; };

        if (quesesion==8 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.piano)+" 2"; };

        if (quesesion==8 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.piano)+" 3"; };
        //////////// 9
        if (quesesion==9 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.guitarra) +" 1"; };

        if (quesesion==9 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.guitarra)+" 2"; };

        if (quesesion==9 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.guitarra)+" 3"; };
        //////////// 10
        if (quesesion==10 && quecancion==1) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+ getString(R.string.dormir) +" 1"; };

        if (quesesion==10 && quecancion==2) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.dormir)+" 2"; };

        if (quesesion==10 && quecancion==3) {
            titulonotificacion=getString(R.string.escuchando);
            titulonotificacion=titulonotificacion+ " "+getString(R.string.dormir)+" 3"; };

        // The body text is the same for every session and track.
        textonotificacion= getString(R.string.volveryparar);


        // CLEAR_TOP with SINGLE_TOP sends the tap to the running instance when it is still in the
        // task, instead of stacking a second copy.
        notificacionIntent = new Intent(this, SesionesdeMusica.class);
        notificacionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time, cast to int, gives each call its own request code, so each post gets
        // its own PendingIntent.
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                notificacionIntent, 0);


        // setAutoCancel removes the notification when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icononotificacion)
                .setContentTitle(titulonotificacion)
                .setContentText(textonotificacion)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);


       // Posting under NOTIFICATION_ID replaces any earlier notification from this screen.
       notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }


}
