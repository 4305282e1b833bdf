/*
 * A favourite restaurant's name, slug, logo and restaurant id, all fixed once by the constructor
 * and only read afterwards.
 */
package Model;

public class Favorito {

    private String nombre;
    private String slug;
    private String logo;
    private String id_rest;

    public Favorito(String nombre, String slug, String logo, String id_rest) {
        this.nombre = nombre;
        this.slug = slug;
        this.logo = logo;
        this.id_rest = id_rest;
    }

    public String getNombre() {
        return nombre;
    }

    /** Image URL. */
    public String getLogo() {
        return logo;
    }

    public String getId_rest() {
        return id_rest;
    }
}
