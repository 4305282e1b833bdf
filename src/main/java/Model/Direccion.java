/*
 * Reads and writes each part of the user's default address as its own string key in a
 * SharedPreferences object handed in from this package. Each getter reads its key on every call
 * and returns "" when the key is absent. Each setter opens an editor and applies its one key at
 * once, so saving a full address means seven separate writes.
 */
package Model;

import android.content.SharedPreferences;

/** The user's default address, read from and written straight to the "Login" preferences. */
public class Direccion {

    /**
     * Lists every key the class uses. The accessors below spell out the same strings, so a renamed
     * key must change in both places.
     */
    static final String[] KEYS = {"dir_ciudad", "dir_idciudad", "dir_barrio", "dir_direccion",
            "dir_telefono1", "dir_telefono2", "dir_referencia"};

    private final SharedPreferences prefs;

    Direccion(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** City name. */
    public void setCiudad(String ciudad) {
        put("dir_ciudad", ciudad);
    }

    public String getIdciudad() {
        return get("dir_idciudad");
    }

    public void setIdciudad(String idciudad) {
        put("dir_idciudad", idciudad);
    }

    public String getBarrio() {
        return get("dir_barrio");
    }

    public void setBarrio(String barrio) {
        put("dir_barrio", barrio);
    }

    public String getDireccion() {
        return get("dir_direccion");
    }

    public void setDireccion(String direccion) {
        put("dir_direccion", direccion);
    }

    public String getTelefono1() {
        return get("dir_telefono1");
    }

    public void setTelefono1(String telefono1) {
        put("dir_telefono1", telefono1);
    }

    public String getTelefono2() {
        return get("dir_telefono2");
    }

    public void setTelefono2(String telefono2) {
        put("dir_telefono2", telefono2);
    }

    public String getReferencia() {
        return get("dir_referencia");
    }

    public void setReferencia(String referencia) {
        put("dir_referencia", referencia);
    }
}
