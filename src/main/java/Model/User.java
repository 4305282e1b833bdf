package Model;

import android.content.SharedPreferences;

/**
 * The logged-in user, kept in the "Login" preferences: setters write through at once and getters
 * read back (default ""), so every new User(prefs) sees the same data.
 */
public class User {

    private static final String[] KEYS = {"user_id", "nombre", "apellido", "correo", "foto",
            "token_a", "token_b", "session", "locat_default"};

    private final SharedPreferences prefs;

    public User(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getId() {
        return get("user_id");
    }

    public void setId(String id) {
        put("user_id", id);
    }

    public String getNombre() {
        return get("nombre");
    }

    public void setNombre(String nombre) {
        put("nombre", nombre);
    }

    public String getApellido() {
        return get("apellido");
    }

    public void setApellido(String apellido) {
        put("apellido", apellido);
    }

    public String getCorreo() {
        return get("correo");
    }

    public void setCorreo(String correo) {
        put("correo", correo);
    }

    public void setFoto(String foto) {
        put("foto", foto);
    }

    public String getToken_a() {
        return get("token_a");
    }

    public void setToken_a(String token_a) {
        put("token_a", token_a);
    }

    public String getToken_b() {
        return get("token_b");
    }

    public void setToken_b(String token_b) {
        put("token_b", token_b);
    }

    public String getSession() {
        return get("session");
    }

    public void setSession(String session) {
        put("session", session);
    }

    /** Id of the default address; once it is set to an id other than "0", getDireccion() is no longer null. */
    public void setLocat_default(String locat_default) {
        put("locat_default", locat_default);
    }

    /** null while no default address is stored (the server sends locat_default "0" until tp 11 saves one). */
    public Direccion getDireccion() {
        if (get("locat_default").equals("") || get("locat_default").equals("0")) {
            return null;
        }
        return new Direccion(prefs);
    }

    /** Removes the user's keys and address; "idArea" and "isLoged" are left alone. */
    public void CleanUser() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : KEYS) {
            editor.remove(key);
        }
        for (String key : Direccion.KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
