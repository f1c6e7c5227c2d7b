package disi.rectorat.ucad.dashbordqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void leBoutonOuvreLeScanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.bt_scan).isShown());
        activity.findViewById(R.id.bt_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(Capture.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, false));
        assertTrue(scan.intent.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Capture capture = Robolectric.buildActivity(Capture.class, scan.intent).setup().get();
        DecoratedBarcodeView vue = capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        assertEquals("Pour le flash, utilisez la touche de volume haut", vue.getStatusView().getText().toString());
    }
}
