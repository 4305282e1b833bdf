/*
 * Category with id, name, slug, picture and icon, each defaulting to an empty string. The
 * two-argument constructor leaves slug, picture and icon empty. The four-argument one leaves only
 * icon empty, which setIcon fills.
 */
package Model;

public class Categoria {

    private String id = "";
    private String nombre = "";
    private String slug = "";
    private String picture = "";
    private String icon = "";

    public Categoria() {
    }

    /**
     * The name comes before the id, the reverse of the field order.
     */
    public Categoria(String nombre, String id) {
        this.nombre = nombre;
        this.id = id;
    }

    public Categoria(String nombre, String id, String slug, String picture) {
        this.nombre = nombre;
        this.id = id;
        this.slug = slug;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /** Name of a drawable, resolved with getIdentifier. */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
