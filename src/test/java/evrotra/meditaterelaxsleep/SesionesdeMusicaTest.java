/*
 * Robolectric tests of the player screen, opened as the app opens it: the main screen is launched,
 * a session is tapped, and SesionesdeMusica is built from the intent that tap started. Every media
 * source reports 60000 ms of length and 500 ms to prepare, so time moved with
 * PrincipalTest.esperar decides when a stream is ready, how far the seek bar goes and when a sleep
 * timer ends. The player object is read from the private field mediaPlayer by reflection, and
 * images are told apart by the resource each background was created from.
 */
package evrotra.meditaterelaxsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.TiendaDePrueba;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SesionesdeMusicaTest {

    @Before
    public void medios() {
        // Clears the billing store's static state as in PrincipalTest, so ads show unless a test
        // removes them.
        TiendaDePrueba.vaciar();
        // Every source lasts a minute; a streamed one takes half a second to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 500));
    }

    /** Starts the app, taps the session on the main screen and opens the player it started. */
    static ActivityController<SesionesdeMusica> abrir(int sesion) throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        // Session numbers map to the ids sesion1, sesion2 and so on; a number with no such id
        // gives 0, findViewById returns null and the click throws a NullPointerException.
        int boton = principal.getResources().getIdentifier("sesion" + sesion, "id", principal.getPackageName());
        principal.findViewById(boton).performClick();
        // The intent the tap started, with whatever extras the main screen put in it, is what the
        // player receives.
        Intent reproductor = shadowOf(principal).getNextStartedActivity();
        // setup drives the activity to resumed; the controller is returned so a test can pause and
        // resume it later.
        return Robolectric.buildActivity(SesionesdeMusica.class, reproductor).setup();
    }

    static MediaPlayer reproductor(SesionesdeMusica pantalla) throws Exception {
        // Renaming the activity's mediaPlayer field makes this throw NoSuchFieldException; the
        // field is read afresh on each call, so a test sees the current player after a track
        // change.
        Field campo = SesionesdeMusica.class.getDeclaredField("mediaPlayer");
        campo.setAccessible(true);
        return (MediaPlayer) campo.get(pantalla);
    }

    static int fondo(View vista) {
        // Gives the drawable resource id the view's background was loaded from.
        return shadowOf(vista.getBackground()).getCreatedFromResId();
    }

    static void tocar(SesionesdeMusica pantalla, int id) {
        pantalla.findViewById(id).performClick();
    }

    /** Opens the sleep timer and answers OK with the minutes typed. */
    static void temporizador(SesionesdeMusica pantalla, String minutos) {
        tocar(pantalla, R.id.sleepmode);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(minutos);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by OK run, so the timer has started when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void abreConLaImagenYLaPrimeraPistaDeLaSesion() throws Exception {
        SesionesdeMusica pantalla = abrir(2).get();
        assertEquals(R.drawable.sesion21, fondo(pantalla.findViewById(R.id.fotosesion)));
        assertEquals(R.drawable.sesion21p, fondo(pantalla.findViewById(R.id.sesion1)));
        assertEquals(R.drawable.sesion22p, fondo(pantalla.findViewById(R.id.sesion2)));
        assertEquals(R.drawable.sesion23p, fondo(pantalla.findViewById(R.id.sesion3)));
        // Session 2 opens on its first track, raw meditacion1, and its three track buttons carry
        // the 21p to 23p images.
        assertEquals(R.raw.meditacion1, shadowOf(reproductor(pantalla)).getSourceResId());
        assertEquals("Ad", ((TextView) pantalla.findViewById(R.id.adView)).getText().toString());

        // Removing the ads through the preferences and opening again checks that the player hides
        // its banner too.
        PrincipalTest.datos("comprainappluna").edit().putString("anunciossiono", "2").commit();
        pantalla = abrir(2).get();
        assertEquals(View.GONE, pantalla.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void cambiaDePistaYLaTerceraSeDescarga() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        tocar(pantalla, R.id.sesion2);
        // The second track comes from a raw resource and needs no network.
        assertEquals(R.raw.yoga2, shadowOf(reproductor(pantalla)).getSourceResId());
        assertEquals(R.drawable.sesion12, fondo(pantalla.findViewById(R.id.fotosesion)));

        tocar(pantalla, R.id.sesion3);
        // The third track is streamed, so its data source is a link rather than a resource id.
        assertEquals(DataSource.toDataSource("https://www.music-host.example/relaxmusic/yoga3.mp3"),
                shadowOf(reproductor(pantalla)).getDataSource());
        assertEquals(R.drawable.sesion13, fondo(pantalla.findViewById(R.id.fotosesion)));
        // A dialog shows while the stream prepares; one second is past the 500 ms preparation, so
        // it closes and the bar's maximum becomes the 60000 ms length.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PrincipalTest.esperar(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(60000, ((SeekBar) pantalla.findViewById(R.id.seekBar1)).getMax());

        // A stream that never prepares and then fails closes the dialog too.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, -1));
        tocar(pantalla, R.id.sesion3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Fires the player's error listener as a failed download would; the dialog must close even
        // though preparation never finished.
        shadowOf(reproductor(pantalla)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sinRedLaTerceraAvisaYSigueLaActual() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        MediaPlayer actual = reproductor(pantalla);
        // With no active network the third track is refused with a toast, the same player object
        // stays and the image stays sesion11.
        shadowOf((ConnectivityManager) pantalla.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tocar(pantalla, R.id.sesion3);
        assertEquals(pantalla.getString(R.string.activarinternet), ShadowToast.getTextOfLatestToast());
        assertSame(actual, reproductor(pantalla));
        assertEquals(R.drawable.sesion11, fondo(pantalla.findViewById(R.id.fotosesion)));
    }

    @Test
    public void playYPausa() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        Button play = pantalla.findViewById(R.id.playuno);
        SeekBar barra = pantalla.findViewById(R.id.seekBar1);
        View lista = pantalla.findViewById(R.id.lassesiones);
        play.performClick();
        assertTrue(reproductor(pantalla).isPlaying());
        // Play loops the track, hides the track list and shows the bar.
        assertTrue(reproductor(pantalla).isLooping());
        assertEquals(pantalla.getString(R.string.pause_str1), play.getText().toString());
        assertEquals(View.INVISIBLE, lista.getVisibility());
        assertEquals(View.VISIBLE, barra.getVisibility());
        PrincipalTest.esperar(3);
        // Three seconds on the clock must carry the bar to at least 2000 ms, a margin below the
        // 3000 ms played.
        assertTrue(barra.getProgress() >= 2000);

        play.performClick();
        assertFalse(reproductor(pantalla).isPlaying());
        assertEquals(pantalla.getString(R.string.play_str1), play.getText().toString());
        // The test waits a second before checking that the list is back and the bar reset to 0.
        PrincipalTest.esperar(1);
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(0, barra.getProgress());
    }

    @Test
    public void tocarLaBarraMueveLaMusica() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        SeekBar barra = pantalla.findViewById(R.id.seekBar1);
        tocar(pantalla, R.id.playuno);
        barra.setProgress(30000);
        // The progress is set first and a touch-down at (1,1) then sent; after the looper runs,
        // the player must be at 30000 ms or later, half of the 60000 ms track.
        barra.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reproductor(pantalla).getCurrentPosition() >= 30000);
    }

    @Test
    public void deFondoAvisaConUnaNotificacionQueVuelve() throws Exception {
        ActivityController<SesionesdeMusica> controlador = abrir(1);
        SesionesdeMusica pantalla = controlador.get();
        NotificationManager avisos = (NotificationManager) pantalla.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without music, neither the button nor leaving the screen does anything.
        tocar(pantalla, R.id.comodefondo);
        controlador.pause();
        assertNull(shadowOf(pantalla).getNextStartedActivity());
        assertTrue(shadowOf(avisos).getAllNotifications().isEmpty());
        controlador.resume();

        tocar(pantalla, R.id.playuno);
        // With music playing the button sends the user to the home screen, and pausing the
        // activity then posts a notification.
        tocar(pantalla, R.id.comodefondo);
        assertTrue(shadowOf(pantalla).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        controlador.pause();
        Notification aviso = shadowOf(avisos).getAllNotifications().get(0);
        // The title joins the escuchando text, the yoga session name and the track number with
        // spaces, so track 1 ends in " 1".
        assertEquals(pantalla.getString(R.string.escuchando) + " " + pantalla.getString(R.string.yoga) + " 1",
                shadowOf(aviso).getContentTitle());
        assertEquals(pantalla.getString(R.string.volveryparar), shadowOf(aviso).getContentText());
        assertEquals(R.drawable.ico1, aviso.getSmallIcon().getResId());
        // Tapping the notification leads back to SesionesdeMusica, read from the intent saved in
        // its PendingIntent.
        assertEquals(SesionesdeMusica.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());

        controlador.resume();
        // Coming back must not stop the music.
        assertTrue(reproductor(pantalla).isPlaying());
    }

    @Test
    public void elTemporizadorCuentaYCierraLaPantalla() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        Button boton = pantalla.findViewById(R.id.sleepmode);
        tocar(pantalla, R.id.playuno);
        temporizador(pantalla, "1");
        // With one minute typed, the button stops taking taps while the timer counts.
        assertFalse(boton.isClickable());
        PrincipalTest.esperar(2);
        // After 2 of 60 seconds the label reads hours, minutes and seconds between 00:00:50 and
        // 00:00:59.
        assertTrue(boton.getText().toString().matches("00:00:5\\d"));
        MediaPlayer musica = reproductor(pantalla);
        // Sixty more seconds, 62 in all, pass the timer's end: the same player must have stopped
        // and the screen be finishing.
        PrincipalTest.esperar(60);
        assertFalse(musica.isPlaying());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void elTemporizadorSinMinutosOEnPausaNoCierra() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        Button boton = pantalla.findViewById(R.id.sleepmode);
        tocar(pantalla, R.id.playuno);
        temporizador(pantalla, "");
        // An empty entry starts no timer: the button keeps its label and stays clickable.
        assertTrue(boton.isClickable());
        assertEquals(pantalla.getString(R.string.sleeptimer), boton.getText().toString());

        // A timer that ends while the music is paused leaves the screen open.
        temporizador(pantalla, "1");
        // Pausing right after setting one minute; 61 seconds later the timer has ended while the
        // music is paused.
        tocar(pantalla, R.id.playuno);
        PrincipalTest.esperar(61);
        assertFalse(pantalla.isFinishing());
    }

    @Test
    public void atrasParaLaMusicaYElTemporizador() throws Exception {
        SesionesdeMusica pantalla = abrir(1).get();
        Button boton = pantalla.findViewById(R.id.sleepmode);
        tocar(pantalla, R.id.playuno);
        temporizador(pantalla, "5");
        // The player is taken before back is pressed, so the checks below look at the object that
        // was playing.
        MediaPlayer musica = reproductor(pantalla);
        // Like a phone's player, it throws when called in a state that does not allow the call.
        shadowOf(musica).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Back must stop the music without an invalid-state call and finish; two seconds later the
        // timer's label is empty rather than a countdown.
        pantalla.onBackPressed();
        assertFalse(musica.isPlaying());
        assertTrue(pantalla.isFinishing());
        PrincipalTest.esperar(2);
        assertEquals("", boton.getText().toString());
    }
}
