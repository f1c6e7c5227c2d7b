/* Remplacant du service des etudiants de l'universite, qu'on ne peut pas joindre ici.
 * Lancement depuis la racine du projet: java stubs/ServiceEtudiant.java [port]   (8080 par defaut)
 * Il lit stubs/etudiants.properties (code du certificat = objet JSON de l'etudiant) et repond a
 * GET /gestionPedagoqique/certificatEtudiantWithCode/<code> par l'objet de cet etudiant, ou {} s'il ne le connait pas.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class ServiceEtudiant {

    static final String CHEMIN = "/gestionPedagoqique/certificatEtudiantWithCode/";

    public static HttpServer demarrer(int port) throws IOException {
        Properties etudiants = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/etudiants.properties"))) {
            etudiants.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CHEMIN, exchange -> {
            String code = exchange.getRequestURI().getPath().substring(CHEMIN.length());
            byte[] body = etudiants.getProperty(code, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = demarrer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Service des etudiants sur http://127.0.0.1:" + server.getAddress().getPort());
    }
}
