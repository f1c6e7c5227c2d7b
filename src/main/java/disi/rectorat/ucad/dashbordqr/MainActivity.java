/*
 * Scans a QR code, decrypts its text and uses the result as the last path segment of a lookup URL
 * on a configurable server. It then fetches the student record in the background and shows it in a
 * dialog. The scan button starts ZXing, which returns through onActivityResult. That method resets
 * the per-scan fields, calls decrypt, builds url and starts GetEtudiant. The task writes the
 * parsed values into this activity's fields, and onPostExecute reads those same fields to build
 * the dialog. Because of that shared state, url must be set before execute and the fields must be
 * reset first.
 */
package disi.rectorat.ucad.dashbordqr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * These fields form the state shared between onActivityResult, the background doInBackground
     * and the UI-thread onPostExecute; they start as empty strings so string concatenation never
     * prints null.
     */
    Button btScan, btScan1;
    String message = "", texte = "", nom = "", prenom = "", nationalite = "", lieuNaissance = "",
            dateNaissance = "", annee = "", libelleLong = "", numero = "", etatInscription = "", regime = "", messageCrypted = "";
    String url = "";
    ArrayList<HashMap<String, String>> contactList;
    /**
     * This is a sentinel that doInBackground stores in message when no response body arrives;
     * onPostExecute checks for it with equals.
     */
    String SERVICEINACCESIBLE= "SERVICEINACCESIBLE";
    /**
     * Only parseJSON uses etudiant and infos; it refills the same etudiant object on each response
     * and appends it to infos.
     */
    Etudiant etudiant = new Etudiant("", "", "");
    ArrayList<Etudiant> infos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btScan = findViewById(R.id.bt_scan);
        btScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IntentIntegrator is bound to this activity, so the scan result comes back
                // through onActivityResult, which parseActivityResult then reads.
                IntentIntegrator intentIntegrator = new IntentIntegrator(MainActivity.this);
                intentIntegrator.setPrompt("Pour le flash, utilisez la touche de volume haut");
                intentIntegrator.setBeepEnabled(true);
                intentIntegrator.setOrientationLocked(true);
                // The scan runs inside the Capture subclass of the ZXing capture screen instead of
                // the library's default activity.
                intentIntegrator.setCaptureActivity(Capture.class);
                intentIntegrator.initiateScan();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
// Dans les lignes qui suivent, on retire le contenu stoque dans les variables
        IntentResult intentResult=IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // These fields are cleared before each scan so a previous student's values cannot show up.
        // numero matters most, because onPostExecute treats an empty numero as "not enrolled".
        url = "";
        texte = "";
        message = "";
        numero = "";
        // The assignment inside the condition stores the decrypted text in texte. A cancelled scan
        // gives null contents, and decrypt returns "" on any failure, so both cases fall through
        // to the "nothing scanned" dialog.
        if(intentResult.getContents() !=null && !(texte = decrypt(intentResult.getContents())).isEmpty()){
            // The base URL comes from the "service" key in the private "parametres" preferences,
            // with a built-in default when the key is absent. A fixed path follows it, and the
            // decrypted code is appended as-is with no URL encoding.
            url = getSharedPreferences("parametres", MODE_PRIVATE).getString("service", "http://203.0.113.10:8080") + "/gestionPedagoqique/certificatEtudiantWithCode/";
            url += texte;

            // The network call runs on the AsyncTask worker thread, because blocking I/O on the
            // main thread is not allowed on Android.
            new GetEtudiant().execute();
        }else{
            AlertDialog.Builder otherBuilder=new AlertDialog.Builder(this);
            otherBuilder.setTitle("Résultat");
            otherBuilder.setMessage("OOPS.... Vous n'avez rien scanné");
            otherBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            otherBuilder.show();
            Toast.makeText(getApplicationContext(), "OOPS.... Vous n'avez rien scanné", Toast.LENGTH_SHORT).show();
        }
    }


    private static final String aesEncryptionAlgorithem = "AES";
    /**
     * CBC with PKCS5 padding means the decoded ciphertext must be a whole number of 16-byte AES
     * blocks and must end in valid padding; otherwise doFinal throws.
     */
    private static final String cipherTransformation = "AES/CBC/PKCS5PADDING";
    private static final String characterEncoding = "UTF-8";
    private static final String encryptionKey = "CHANGE_ME_16BYTE";

    /*
     * Cette fonction permet de decrypter les donnees scannees grace a un ensemble d'elements qu'on a definies au dessus
     * Fonction appelee dans la methode onActivityResult
     */

    public static String decrypt(String encryptedText) {
        String decryptedText = "";
        try {
            // on recupere l'objet de chiffrement
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // The key bytes are the UTF-8 encoding of the constant. AES accepts only 16, 24 or 32
            // bytes, so a constant of another encoded length makes init throw.
            byte[] key = encryptionKey.getBytes(characterEncoding);
            // on creer un objet SecretKeySpec definis par un tableau d'octets
            SecretKeySpec secretKey = new SecretKeySpec(key, aesEncryptionAlgorithem);
            // The same byte array is also used as the IV. For AES-CBC the IV must be exactly 16
            // bytes, so this path works only with a 16-byte key.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key);
            //Mode de transformation
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            // Decodage des donnees
            Base64.Decoder decoder = Base64.getDecoder();
            // The standard Base64 decoder rejects URL-safe characters and line breaks with
            // IllegalArgumentException, and the catch below turns that into an empty result.
            byte[] cipherText = decoder.decode(encryptedText.getBytes("UTF8"));
            // decryptage des donnees
            decryptedText = new String(cipher.doFinal(cipherText), characterEncoding);
        } catch (Exception exception) {
            // Every failure (bad Base64, wrong key, bad padding, unsupported encoding) is only
            // logged. The method then returns the initial empty string, which the caller treats as
            // "nothing scanned".
            System.err.println("decrypt Exception : "+exception.getMessage());
        }
        return decryptedText;
    }

    /*
     * Cette methode permet de parser les donnees, c'est-à-dire les mettres en une chaine qui pourra etre utilisee après
     * Cette methode n'est pas utilise au finale
     */
    private void parseJSON(String url){
        /* En creant un objet Volley, on utilise RequestQueue pour obtenir une reponse Json
        * Les elements qui font l'objet d'un formatage Json sont les etudiants
        * Cela nous permettra de retirer facilement les elements un par un par leurs noms
        * */ 
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // Volley sends the GET asynchronously and delivers onResponse on the main thread, so these
        // field writes do not run alongside the UI.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MainActivity", response.toString());
                            nom = response.getString("nom");
                            prenom = response.getString("prenoms");
                            nationalite = response.getString("nationalite");
                            dateNaissance = response.getString("dateNaissance");
                            // getString throws JSONException if a key is missing, so these setters
                            // are reached only when all four keys are present.
                            etudiant.setNom(nom);
                            etudiant.setPrenoms(prenom);
                            etudiant.setNationalite(nationalite);
                            // Dans la ligne qui suit, on ajoute un objet de l etudiant de la classe Etudiant dans un tableau infos
                            infos.add(etudiant);
                            Log.d("INFO ETUDIANT: ", etudiant.getNom());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Adding the request to the queue starts it; this method returns at once, before any
        // response arrives.
        mRequestQueue.add(request);
    }

    /*
    * On appelle par cette fonction un objet GetEtudiant pour entamer le formatage et la recuperation des donnees
    * On definie trois opérations dans cette heritage:
    * onPreExecute: qui est utilisee pour lancer une toast
    * doInBackground: qui est utilisee pour parer la reponse, c'est dans cette fonction qu'on va utiliser la methode
    * makeServiceCall pour verifier si l'url est connue et fournir les donnees voulues.
    * onPostExecute: c'est la fonction qui va permettre de parcourir les donnees c.a.d de les reunir et d'initialiser la
    * variable message représentant les infos de l'etudiant 
    * */
    public class GetEtudiant extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, which is why a Toast can
            // be shown here.
            Toast.makeText(MainActivity.this, "downloading", Toast.LENGTH_LONG).show();
        }

        
        // la fonction qui utiliser la methode makeServiceCall pour verifier l'url
        @Override
        protected String doInBackground(Void... arg0) {
            // makeServiceCall blocks this worker thread until the request finishes; a null return
            // is handled below as an unreachable service.
            HttpHandler sh = new HttpHandler();
            Log.d("url", url);

            // Dans la ligne qui suit, On Effectue une demande d'URL et recupere la reponse
            String jsonStr = sh.makeServiceCall(url);

            // A non-null body is parsed as one JSON object; anything else, including an empty
            // string, ends in the catch.
            if (jsonStr != null) {
                Log.d("Response from url: ", jsonStr);
                try {
                    // The keys are read in order, and getString throws at the first missing one.
                    // The fields read before that point keep their new values, and the later ones
                    // keep their old values.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Quelques-uns des noeuds json a les obtenir a partir d'une reponse Json
                    nom = jsonObj.getString("nom");
                    prenom = jsonObj.getString("prenoms");
                    nationalite = jsonObj.getString("nationalite");
                    lieuNaissance = jsonObj.getString("lieuNaissance");
                    dateNaissance = jsonObj.getString("dateNaissance");
                    annee = jsonObj.getString("annee");
                    libelleLong = jsonObj.getString("libelleLong");
                    etatInscription = jsonObj.getString("etatInscription");
                    regime = jsonObj.getString("regime");
                    // numero is read last, so it stays "" whenever any earlier key is missing. For
                    // example, a body with no "regime" key throws at the regime line, and the
                    // result is then shown as "Etudiant non inscrit".
                    numero= jsonObj.getString("numero");

                    // mettons tout en une chaine
                    message = "NUMERO ETUDIANT: " + numero + " NOM: " + nom + "  " + "PRENOM: " + prenom + " NATIONALITE: " + nationalite + " LIEU DE NAISSANCE: " + lieuNaissance + " NIVEAU: " + libelleLong + " ANNEE: " + annee;

                } catch (final JSONException e) {
                    // After a parse error, message keeps the "" set in onActivityResult. That is
                    // not the sentinel, so onPostExecute takes the normal branch and its empty
                    // numero check.
                    Log.d("Json parsing error: ", e.getMessage());
                }

            } else {
                // A null body is logged and turned into the sentinel value rather than an error.
                Log.d("Response from url:  ", "inaccessible");
                // On recoit le message d'indisponibilite du service
                message = SERVICEINACCESIBLE;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            // The returned value reaches onPostExecute as result, but that method reads the
            // message field instead.
            return message;
        }

        // fonction permettant de reunir tous les elements et de les enregistrer dans un variable
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread after doInBackground returns, so creating
            // dialogs is allowed here.
            super.onPostExecute(result);
            String messageShow="";
            // si les données sont inaccessibles
            if(SERVICEINACCESIBLE.equals(message)){
                // The sentinel leads to a fixed apology text, and the partial fields are not
                // displayed.
                messageShow = "Le service est inaccessible pour le moment. Veuillez réessayer plus tard svp.";

            }else {
                // construisons le message HTML a afficher
                messageShow = "<b>NUMERO ETUDIANT:</b> " + numero + "<br/><b>NOM ET PRENOM:</b> " + nom + " " + prenom + "<br/><b>DATE DE NAISSANCE:</b> " + dateNaissance + "<br/><b>LIEU DE NAISSANCE:</b> " + lieuNaissance + "<br/><b>NIVEAU:</b> " + libelleLong + "<br/><b>ANNEE:</b> " + annee + "<br/><b>ETAT INSCRIPTION:</b> " + etatInscription + "<br/><b>REGIME:</b> " + regime;
                // message is rebuilt as a plain-text, newline-separated copy of the record and is
                // used only for logging; the dialog shows messageShow.
                message = " " + numero + " \n " + nom + "  " + prenom + " \n " + dateNaissance + " à " + lieuNaissance + " \n " + libelleLong + " \n " + annee + " \n " + etatInscription + " \n " + regime;
                // An empty numero means either the server gave no number or parsing stopped early.
                // Both cases replace the record with the same "not enrolled" text.
                if (numero == null || numero.equals("")){
                    message = "Etudiant non inscrit";
                    messageShow = "Etudiant non inscrit";
                }

            }

            Log.d("RESULTAT", message);
            // afficher les resultats
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Résultat");
            // Html.fromHtml turns the <b> and <br/> tags in messageShow into bold labels and line
            // breaks. Server values are inserted without escaping, so any markup they contain is
            // rendered too.
            builder.setMessage(Html.fromHtml(messageShow));
            Log.d("my message", message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is dismissed only through the OK button, which closes it with no further
            // action.
            builder.show();
        }
    }
}
