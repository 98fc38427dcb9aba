/*
 * Robolectric tests of the main screen, each starting the app through Arranque.lanzar as the
 * launcher would and checking the outcome through shadows. Before every test the billing store is
 * emptied. The tests steer the app through two private preference files: "comprainappluna", whose
 * "anunciossiono" value "2" the app takes as ads removed, and "lassesiones", where a session tap
 * records its number. Time moves on the main looper's clock through esperar, so the app's delayed
 * tasks run without real waiting. The player tests reuse datos and esperar.
 */
package evrotra.meditaterelaxsleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TiendaDePrueba;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Before
    public void tiendaSinCompras() {
        // BillingClient keeps its purchases and its approval flag in static fields, so without
        // this a purchase made in one test would still be owned in the next and would remove the
        // ads there.
        TiendaDePrueba.vaciar();
    }

    /**
     * Opens one of the app's private preference files by name through the Robolectric application,
     * so a test can plant a value before a launch or check what a tap saved.
     */
    static SharedPreferences datos(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }

    static void esperar(int segundos) {
        // Advances the main looper's clock by the given seconds and runs every task that falls due
        // in that span, so the app's postDelayed timers fire as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    static String abierta(Principal principal) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read only once; with nothing started this gives null, otherwise the
        // started class name.
        Intent abierta = shadowOf(principal).getNextStartedActivity();
        return abierta == null ? null : abierta.getComponent().getClassName();
    }

    /** Taps the button and answers the dialog that it opens. */
    static void responder(Principal principal, int boton, int respuesta) {
        principal.findViewById(boton).performClick();
        // If the tap showed no dialog, this gives an earlier dialog or null, and the test fails.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(respuesta).performClick();
        // Runs what the answer posted to the main thread before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void arrancaConSesionesYBannerMientrasHayAnuncios() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        for (int n = 1; n <= 10; n++) {
            // Looks up sesion1 to sesion10 by resource name; a missing name gives id 0,
            // findViewById then returns null and the test fails with a NullPointerException.
            int id = principal.getResources().getIdentifier("sesion" + n, "id", principal.getPackageName());
            assertEquals(View.VISIBLE, principal.findViewById(id).getVisibility());
        }
        TextView banner = principal.findViewById(R.id.adView);
        // The AdView in this build sets the text "Ad" only in loadAd, so this text shows that a
        // banner was asked for.
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // With the ads removed: no banner asked for, and a session opens with no interstitial.
        datos("comprainappluna").edit().putString("anunciossiono", "2").commit();
        // A fresh launch picks up the value just stored.
        principal = (Principal) Arranque.lanzar();
        banner = principal.findViewById(R.id.adView);
        assertEquals("", banner.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(principal.findViewById(R.id.ads).isClickable());
        principal.findViewById(R.id.sesion5).performClick();
        // With ads removed a tap leaves visto at 1; in the next test a first tap with ads on
        // leaves it at 2.
        assertEquals(1, principal.visto);
        assertEquals(SesionesdeMusica.class.getName(), abierta(principal));
    }

    @Test
    public void sesionMuestraElIntersticialUnaVezPorMinuto() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        principal.findViewById(R.id.sesion3).performClick();
        // The tap records the session number as the string "3".
        assertEquals("3", datos("lassesiones").getString("quesesiones", null));
        assertEquals(2, principal.visto);
        assertEquals(SesionesdeMusica.class.getName(), abierta(principal));

        // Within the minute the player opens at once.
        principal.findViewById(R.id.sesion4).performClick();
        assertEquals("4", datos("lassesiones").getString("quesesiones", null));
        assertEquals(SesionesdeMusica.class.getName(), abierta(principal));

        // After it the interstitial is loaded and shown again.
        esperar(60);
        // Sixty seconds on the clock bring visto back to 1, so the tap that follows raises it to 2
        // again.
        assertEquals(1, principal.visto);
        principal.findViewById(R.id.sesion1).performClick();
        assertEquals(2, principal.visto);
        assertEquals(SesionesdeMusica.class.getName(), abierta(principal));
    }

    @Test
    public void quitarAnunciosSoloConLaCompraAprobada() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        View banner = principal.findViewById(R.id.adView);
        View ads = principal.findViewById(R.id.ads);
        // Worked order: one second passes and a yes goes to a store that cancels, so "1" stays; an
        // immediate second yes is ignored even with approval; one more second later the yes buys,
        // the banner goes, "2" is stored and the ads button shows noadsno and stops taking taps.
        esperar(1);
        responder(principal, R.id.ads, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", datos("comprainappluna").getString("anunciossiono", "1"));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A second tap within a second starts no flow, even once the store would approve.
        TiendaDePrueba.aprobarCompras();
        responder(principal, R.id.ads, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, banner.getVisibility());

        esperar(1);
        responder(principal, R.id.ads, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("2", datos("comprainappluna").getString("anunciossiono", null));
        assertEquals(R.drawable.noadsno, shadowOf(ads.getBackground()).getCreatedFromResId());
        assertFalse(ads.isClickable());
        // A new client sees the app's purchase because BillingClient keeps purchases in a static
        // list shared by every client; isAcknowledged shows that the app acknowledged it.
        assertTrue(BillingClient.newBuilder(principal).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().get(0).isAcknowledged());

        // The next start restores the acknowledged purchase from the store.
        datos("comprainappluna").edit().clear().commit();
        principal = (Principal) Arranque.lanzar();
        assertEquals("2", datos("comprainappluna").getString("anunciossiono", null));
        assertEquals(View.GONE, principal.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void votarAbreLaFichaDeLaApp() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        responder(principal, R.id.votar, DialogInterface.BUTTON_POSITIVE);
        Intent ficha = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ficha.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=evrotra.meditaterelaxsleep", ficha.getDataString());
    }

    @Test
    public void masAppsAbreLaPaginaDelDesarrollador() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        responder(principal, R.id.masapps, DialogInterface.BUTTON_POSITIVE);
        Intent pagina = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        // Only the prefix is checked, so the developer id in the link can change without breaking
        // the test.
        assertTrue(pagina.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void responderNoNoHaceNada() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        // Approval plus the one-second wait would let a yes on the ads button buy, so the empty
        // purchase list below shows that the no answer asked for nothing.
        TiendaDePrueba.aprobarCompras();
        esperar(1);
        for (int boton : new int[] {R.id.ads, R.id.votar, R.id.masapps}) {
            responder(principal, boton, DialogInterface.BUTTON_NEGATIVE);
            // The intent queue is read after every button, so each no must start no screen of its
            // own.
            assertNull(shadowOf(principal).getNextStartedActivity());
        }
        assertEquals(View.VISIBLE, principal.findViewById(R.id.adView).getVisibility());
        assertTrue(BillingClient.newBuilder(principal).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().isEmpty());
    }

    @Test
    public void atrasVaAlInicioYTermina() throws Exception {
        Principal principal = (Principal) Arranque.lanzar();
        principal.onBackPressed();
        // Back starts the home screen instead of returning anywhere in the app, and finishes this
        // activity.
        assertTrue(shadowOf(principal).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(principal.isFinishing());
    }
}
