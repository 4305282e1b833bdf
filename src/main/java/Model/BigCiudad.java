/*
 * City id and name, both mutable; they start as empty strings, so an instance from the no-argument
 * constructor returns "" rather than null.
 */
package Model;

public class BigCiudad {

    private String id = "";
    private String nombre = "";

    public BigCiudad() {
    }

    public BigCiudad(String id, String nombre) {
        this.id = id;
        this.nombre = nombre;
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
}
