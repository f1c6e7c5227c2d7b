/*
 * Sends a GET to the given address and reads the whole response body into memory as text. Any I/O
 * failure is logged and turned into null, so callers only need a null check.
 */
package disi.rectorat.ucad.dashbordqr;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* Classe utilisee par GetEtudiant pour interroger le service des etudiants
 * */
public class HttpHandler {

    // Effectue un GET sur l'url et retourne la reponse en texte, ou null si le service est inaccessible ou repond une erreur
    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 only at end of stream, and a chunk may be shorter than the
                // 4096-byte buffer, so only the first n bytes are copied.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            // A malformed address also ends here, because MalformedURLException is an IOException.
            Log.e("HttpHandler", "makeServiceCall: " + e.getMessage());
            return null;
        }
    }
}
