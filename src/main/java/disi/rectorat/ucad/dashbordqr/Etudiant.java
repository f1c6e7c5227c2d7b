/*
 * Holds one student's last name, first names and nationality as plain strings. The constructor
 * sets all three, and each getter returns the field as last set, with no checks, so nulls and
 * empty strings are stored as given.
 */
package disi.rectorat.ucad.dashbordqr;

public class Etudiant {

    private String nom;
    private String prenoms;
    private String nationalite;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Etudiant(String nom, String prenoms, String nationalite) {
        this.nom = nom;
        this.prenoms = prenoms;
        this.nationalite = nationalite;
    }

    public String getPrenoms() {
        return prenoms;
    }

    public void setPrenoms(String prenoms) {
        this.prenoms = prenoms;
    }

    public String getNationalite() {
        return nationalite;
    }

    public void setNationalite(String nationalite) {
        this.nationalite = nationalite;
    }
}
