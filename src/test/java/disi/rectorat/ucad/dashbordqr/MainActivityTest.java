/*
 * Robolectric tests that drive MainActivity through a whole scan. Before each test, a local
 * student service starts on a free port and its address is stored in the "parametres" preferences
 * under "service". AsyncTask work is redirected to a paused executor, so the lookup runs only when
 * a test asks for it. The scanner helper simulates the scanner round trip, runs the pending work
 * and returns the text of the latest dialog. The tests compare that text for a known code, an
 * unknown code, a stopped service and a cancelled scan.
 */
package disi.rectorat.ucad.dashbordqr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceEtudiant;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * AsyncTask work queued here waits until runAll() is called, which keeps the test in control
     * of when the lookup happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private HttpServer service;

    @Before
    public void demarrerLeService() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress() on the next line.
        service = ServiceEtudiant.demarrer(0);
        // commit() writes synchronously, so the address is stored before any test builds the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametres", Context.MODE_PRIVATE).edit()
                .putString("service", "http://127.0.0.1:" + service.getAddress().getPort()).commit();
        // This is set again before every test, ahead of any AsyncTask the activity may start.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void arreterLeService() {
        service.stop(0);
    }

    // Lance MainActivity, touche bt_scan et renvoie au resultat le contenu scanne (null: scan annule); rend le message affiche
    private String scanner(String contenu) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bt_scan).performClick();
        // The started intent only serves as the key that receiveResult matches to the pending
        // request code.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        if (contenu == null) {
            shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        } else {
            // Intents.Scan.RESULT is the extra that the zxing integration reads as the scanned
            // text.
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contenu));
        }
        // The order matters: the queued background task runs first, and then the main looper is
        // idled so the callbacks it posted can show the dialog.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void leBoutonOuvreLeScanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.bt_scan).isShown());
        activity.findViewById(R.id.bt_scan).performClick();
        // Unlike getNextStartedActivity, this variant also exposes the request code, which the
        // next assertion checks.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(Capture.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, false));
        assertTrue(scan.intent.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, false));

        // Camera permission is granted before Capture is built, so its setup runs with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Capture capture = Robolectric.buildActivity(Capture.class, scan.intent).setup().get();
        DecoratedBarcodeView vue = capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        assertEquals("Pour le flash, utilisez la touche de volume haut", vue.getStatusView().getText().toString());
    }

    @Test
    public void unEtudiantInscritEstAffiche() {
        // The expected text has one field per line. It depends on the service holding this code
        // and on the activity's field order.
        assertEquals("NUMERO ETUDIANT: 201800123\nNOM ET PRENOM: DIOP Awa\nDATE DE NAISSANCE: 12/03/2000"
                        + "\nLIEU DE NAISSANCE: Dakar\nNIVEAU: Licence 3 Informatique\nANNEE: 2023-2024"
                        + "\nETAT INSCRIPTION: Inscrit\nREGIME: Normal",
                scanner("WM9qx/1N3G4xz0JZ5vx0Fw=="));
    }

    @Test
    public void unCodeInconnuEstNonInscrit() {
        // For a code it does not know, the service answers with an empty JSON object, and the
        // activity reports that as not enrolled.
        assertEquals("Etudiant non inscrit", scanner("TO1SOn4gP0eQ7UwoJa1WHA=="));
    }

    @Test
    public void unServiceArreteEstInaccessible() {
        // With the service stopped before the scan, the HTTP call fails and the activity shows its
        // unavailable message.
        service.stop(0);
        assertEquals("Le service est inaccessible pour le moment. Veuillez réessayer plus tard svp.",
                scanner("WM9qx/1N3G4xz0JZ5vx0Fw=="));
    }

    @Test
    public void unScanAnnuleNeMontreRien() {
        // On a cancelled scan the result intent is null. The same text appears both in the dialog
        // and in a toast.
        assertEquals("OOPS.... Vous n'avez rien scanné", scanner(null));
        assertEquals("OOPS.... Vous n'avez rien scanné", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decryptRendRienPourUnAutreTexte() {
        // decrypt is static, and for text that is not a valid ciphertext it returns an empty
        // string, not null.
        assertEquals("", MainActivity.decrypt("pas un chiffre"));
    }
}
