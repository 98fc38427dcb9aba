/*
 * Serves as the app's main menu: ten buttons each pick a meditation session, store its number in
 * shared preferences and open the SesionesdeMusica activity, sometimes after a full-screen
 * interstitial ad. A banner and an interstitial run only while the stored ad flag is 1; a one-time
 * in-app product turns the flag to 2, hides the banner and disables the remove-ads button. Billing
 * setup at creation loads the product details that purchase() later needs and restores an earlier
 * acknowledged purchase, while onPurchasesUpdated applies and acknowledges new ones. The other
 * buttons open rating and more-apps dialogs, and Back sends the user home after blanking the
 * buttons.
 */
package evrotra.meditaterelaxsleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import static android.content.ContentValues.TAG;

public class Principal extends Activity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Preferences file holding the chosen session number under a single key; it is bound by
     * sharedsesiones(), which must run before guardasesion() can write to it.
     */
    SharedPreferences Datossesion;
    private AdView mAdView;
    LinearLayout linearbanner;
    Button sesion1,sesion2,sesion3,sesion4,sesion5,sesion6,sesion7,sesion8,sesion9,sesion10,ads,votar,masapps;
    /**
     * sesion is the chosen session (0 after the startup reset, 1 to 10 once a button is pressed);
     * anunciossino is 1 while ads run and 2 once they are removed; visto is 1 when an interstitial
     * may be shown and 2 during the cool-down after one.
     */
    int sesion,anunciossino,visto;
    private InterstitialAd mInterstitialAd;
    /**
     * nuevointersti is the one-minute cool-down started each time an interstitial closes;
     * liberarmemoria() cancels either timer that exists.
     */
    CountDownTimer startcountdown,nuevointersti;
    SharedPreferences DatoCompraInapp;
    /**
     * Elapsed-realtime of the last accepted purchase click, used by purchase() to drop repeats;
     * starting at 0 lets the first click through.
     */
    private long mLastPurchaseClickTime = 0;
    private BillingClient mBillingClient;
    /**
     * Product ids sent in the details query; onCreate adds only the remove-ads id.
     */
    private List<String> mSkuList = new ArrayList<String>();
    /**
     * Details returned by the store; purchase() can launch a flow only for ids found here, and the
     * list stays empty until the asynchronous query succeeds.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<SkuDetails>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        linearbanner=findViewById(R.id.linearbanner);
        sesion1=findViewById(R.id.sesion1);
        sesion2=findViewById(R.id.sesion2);
        sesion3=findViewById(R.id.sesion3);
        sesion4=findViewById(R.id.sesion4);
        sesion5=findViewById(R.id.sesion5);
        sesion6=findViewById(R.id.sesion6);
        sesion7=findViewById(R.id.sesion7);
        sesion8=findViewById(R.id.sesion8);
        sesion9=findViewById(R.id.sesion9);
        sesion10=findViewById(R.id.sesion10);
        ads=findViewById(R.id.ads);
        votar=findViewById(R.id.votar);
        masapps=findViewById(R.id.masapps);
        DatoCompraInapp =getSharedPreferences("comprainappluna", Context.MODE_PRIVATE);
        // A missing key defaults to "1", so a fresh install shows ads; guardaranuncios() writes
        // the value with String.valueOf, so parseInt receives a number.
        String recibesino= DatoCompraInapp.getString("anunciossiono", "1");
        anunciossino = Integer.parseInt(recibesino);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        // The interstitial is created here whatever the ad flag is, so setAdListener below always
        // has an object; when ads are on it is replaced and loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mSkuList.add("quitaradsluna");
        // The billing connection completes asynchronously, so applyUpgrades() right after it
        // applies the stored flag at once, before any restore from the store can arrive.
        setupBillingClient();
        applyUpgrades();
        if (anunciossino==1){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // An interstitial is allowed from the start. sharedsesiones() binds the preferences that
        // guardasesion() needs; the stored session is then reset to 0 and saved, so each creation
        // of the menu begins with no selected session.
        visto=1;
        sharedsesiones();
        sesion=0;
        guardasesion();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdFailedToLoad(int errorCode) {
            }
            public void onAdOpened() {
            }
            public void onAdLeftApplication() {
            }
            // When an ad was shown, opening the session waits until here, so the user reaches it
            // only after dismissing the ad; the timer then blocks further interstitials for 60000
            // ms, after which visto returns to 1 and a fresh ad is loaded.
            public void onAdClosed() {
                versesion();
                // Allow another interstitial after one minute
                nuevointersti = new CountDownTimer(60000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        visto=1;
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                };
                nuevointersti.start();
            }
        });
    }
    /**
     * Binds Datossesion and loads the stored session, defaulting to 1 when the key is absent.
     */
    public void sharedsesiones() {
        Datossesion = getSharedPreferences("lassesiones", Context.MODE_PRIVATE);
        String recuerdasesion= Datossesion.getString("quesesiones", "1");
        sesion= Integer.parseInt(recuerdasesion);
    }
    /**
     * Shows the interstitial only when ads are on, the cool-down has passed and an ad is loaded;
     * every other path opens the session at once. For example, a second session picked 30 seconds
     * after an ad closes finds visto at 2 and goes straight to versesion().
     */
    public void displayInterstitial() {
        if (anunciossino==1){
            if (visto==1){
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    visto=2;
                }else{
                    versesion();
                }
            }else{
                versesion();
            }
        } else {
            versesion();
        }
    }
    /**
     * clear() removes every key in the file before the single session key is rewritten; commit()
     * writes synchronously, so the value is stored before the next activity starts.
     */
    public void guardasesion(){
        String quesesion=String.valueOf(sesion);
        SharedPreferences.Editor editor = Datossesion.edit();
        editor.clear();
        editor.putString("quesesiones", quesesion);
        editor.commit();
    }
    /**
     * Each of these click handlers saves its fixed session number before displayInterstitial(), so
     * the value is already stored whether the session opens now or after an ad closes.
     */
    public void versesion1(View view) {
        sesion=1;
        guardasesion();
        displayInterstitial();
    }
    public void versesion2(View view) {
        sesion=2;
        guardasesion();
        displayInterstitial();
    }
    public void versesion3(View view) {
        sesion=3;
        guardasesion();
        displayInterstitial();
    }
    public void versesion4(View view) {
        sesion=4;
        guardasesion();
        displayInterstitial();
    }
    public void versesion5(View view) {
        sesion=5;
        guardasesion();
        displayInterstitial();
    }
    public void versesion6(View view) {
        sesion=6;
        guardasesion();
        displayInterstitial();
    }
    public void versesion7(View view) {
        sesion=7;
        guardasesion();
        displayInterstitial();
    }
    public void versesion8(View view) {
        sesion=8;
        guardasesion();
        displayInterstitial();
    }
    public void versesion9(View view) {
        sesion=9;
        guardasesion();
        displayInterstitial();
    }
    public void versesion10(View view) {
        sesion=10;
        guardasesion();
        displayInterstitial();
    }
    /**
     * Starts SesionesdeMusica without extras; the chosen session is carried only by the preference
     * saved just before.
     */
    public void versesion(){
        Intent mpantallaDos= new Intent(this, SesionesdeMusica.class);
        startActivity(mpantallaDos);
    }
    /**
     * Asks before buying; confirming calls purchase() with the remove-ads id, and
     * setCancelable(false) makes the user choose one of the two buttons.
     */
    public void daads(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.quitaranunciostitulo));
        builder.setMessage(getString(R.string.quitaranunciostexto));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchase("quitaradsluna");
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
    /**
     * Confirming opens this app's store page through an ACTION_VIEW intent; declining only closes
     * the dialog.
     */
    public void davotar(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.votar));
        builder.setMessage(getString(R.string.paravotar));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=evrotra.meditaterelaxsleep"));
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
    /**
     * Confirming opens the developer's store page through an ACTION_VIEW intent; declining only
     * closes the dialog.
     */
    public void damasapps(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.masapps));
        builder.setMessage(getString(R.string.paramasapps));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
    /**
     * Back launches the home screen in a new task instead of returning to a previous activity,
     * then releases the timers and views and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        liberarmemoria();
        finish();
    }
    /**
     * Cancelling the cool-down stops its onFinish from reloading an ad after the activity is gone;
     * every button then loses its text and background.
     */
    public void liberarmemoria(){
        if (startcountdown != null) {
            startcountdown.cancel();
        }
        if (nuevointersti != null) {
            nuevointersti.cancel();
        }
        sesion1.setText("");
        sesion1.setBackground(null);
        sesion2.setText("");
        sesion2.setBackground(null);
        sesion3.setText("");
        sesion3.setBackground(null);
        sesion4.setText("");
        sesion4.setBackground(null);
        sesion5.setText("");
        sesion5.setBackground(null);
        sesion6.setText("");
        sesion6.setBackground(null);
        sesion7.setText("");
        sesion7.setBackground(null);
        sesion8.setText("");
        sesion8.setBackground(null);
        sesion9.setText("");
        sesion9.setBackground(null);
        sesion10.setText("");
        sesion10.setBackground(null);
        ads.setText("");
        ads.setBackground(null);
        votar.setText("");
        votar.setBackground(null);
        masapps.setText("");
        masapps.setBackground(null);
    }
    /**
     * Pending purchases are enabled and this activity receives purchase updates. Once connected,
     * product details are requested and the cached in-app purchases are scanned; an acknowledged
     * remove-ads purchase switches the flag to 2, saves it and hides the banner, and the flag
     * check skips that work when preferences had already applied it.
     */
    private void setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    getAvailableProducts();
                    Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                    if (queryPurchases != null){
                        for (Purchase purchase : queryPurchases){
                            if (purchase.isAcknowledged()){
                                Log.e(TAG, purchase.getSku());
                                switch (purchase.getSku()){
                                    case "quitaradsluna":
                                        if (anunciossino==1){
                                            anunciossino=2;
                                            guardaranuncios();
                                            mAdView.setVisibility(View.GONE);
                                            ads.setBackground(null);
                                            ads.setBackgroundResource(R.drawable.noadsno);
                                            ads.setClickable(false);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }
    /**
     * Does nothing unless the client is connected; on an OK response the returned list replaces
     * mSkuDetailsList, and any other response leaves the previous list in place.
     */
    private void getAvailableProducts() {
        if (mBillingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(mSkuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mSkuDetailsList = skuDetailsList;
                    }
                }
            });
        }
    }
    /**
     * Starts the store's purchase flow for the id when its details are cached; an id missing from
     * mSkuDetailsList does nothing. With clicks at elapsed 5000 ms and 5600 ms, the second is
     * dropped because 600 is below 1000, and the stored time stays 5000.
     */
    public void purchase(String sku) {
        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastPurchaseClickTime < 1000) {
            Log.d(TAG, "Purchase click cancelled");
            return;
        }
        mLastPurchaseClickTime = SystemClock.elapsedRealtime();
        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (sku.equals(skuDetails.getSku())) {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(this, purchaseParams);
                break;
            }
        }
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Results other than OK, or a null list, change nothing; each delivered purchase goes to
        // handlePurchase().
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }
    /**
     * Only purchases in the PURCHASED state count, so pending ones change nothing; the benefit is
     * applied first, and an acknowledgement is sent only when the store has not yet recorded one.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            applyPurchase(purchase);
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
    }
    /**
     * Unlike the restore in setupBillingClient, this sets the flag without checking its current
     * value; other ids fall through the switch untouched.
     */
    private void applyPurchase(Purchase purchase) {
        switch (purchase.getSku()) {
            case "quitaradsluna":
                anunciossino=2;
                guardaranuncios();
                mAdView.setVisibility(View.GONE);
                ads.setBackground(null);
                ads.setBackgroundResource(R.drawable.noadsno);
                ads.setClickable(false);
                break;
        }
    }
    /**
     * Applies a stored flag of 2 to the views; any other value leaves the banner and the
     * remove-ads button as laid out.
     */
    private void applyUpgrades() {
        switch (anunciossino) {
            case 2:
                mAdView.setVisibility(View.GONE);
                ads.setBackground(null);
                ads.setBackgroundResource(R.drawable.noadsno);
                ads.setClickable(false);
                break;
        }
    }
    /**
     * Same clear-then-write pattern as guardasesion(), on the purchase preferences file; onCreate
     * reads this value on the next creation.
     */
    public void guardaranuncios(){
        String quexsino=String.valueOf(anunciossino);
        SharedPreferences.Editor editor = DatoCompraInapp.edit();
        editor.clear();
        editor.putString("anunciossiono", quexsino);
        editor.commit();
    }
}
