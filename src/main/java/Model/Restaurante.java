/*
 * A restaurant with id, name, slug, a nuevo flag, picture and logo image paths, a default branch
 * and the abierto value. Every string field starts empty and has a setter, so an instance from the
 * no-argument constructor can be filled piece by piece.
 */
package Model;

public class Restaurante {

    private String id = "";
    private String nombre = "";
    private String slug = "";
    /**
     * A primitive boolean defaulting to false. The seven-argument constructor takes a Boolean,
     * which unboxes here and throws NullPointerException when null is passed.
     */
    private boolean nuevo;
    private String picture = "";
    private String logo = "";
    private String sucursaldef = "";
    private String abierto = "";

    public Restaurante() {
    }

    /** The 4th argument (the restaurante.logo column) is stored as both logo and picture. */
    public Restaurante(String nombre, String slug, Boolean nuevo, String logo, String sucursaldef, String abierto, String id) {
        // The arguments arrive in a different order from the fields, with id last.
        this.nombre = nombre;
        this.slug = slug;
        this.nuevo = nuevo;
        this.logo = logo;
        this.picture = logo;
        this.sucursaldef = sucursaldef;
        this.abierto = abierto;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean getNuevo() {
        return nuevo;
    }

    public void setNuevo(boolean nuevo) {
        this.nuevo = nuevo;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSucursaldef() {
        return sucursaldef;
    }

    public void setSucursaldef(String sucursaldef) {
        this.sucursaldef = sucursaldef;
    }

    public String getAbierto() {
        return abierto;
    }

    public void setAbierto(String abierto) {
        this.abierto = abierto;
    }
}
