package disi.rectorat.ucad.dashbordqr;

import com.journeyapps.barcodescanner.CaptureActivity;

/* Classe utiliser pour personaliser le scan de ZXing
* */
public class Capture extends CaptureActivity {
}
