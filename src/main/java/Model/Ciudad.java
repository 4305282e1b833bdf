/*
 * City with id, name and the id of its area, all fixed once by the constructor.
 */
package Model;

public class Ciudad {

    private String id;
    private String nombre;
    private String idArea;

    public Ciudad(String id, String nombre, String idArea) {
        this.id = id;
        this.nombre = nombre;
        this.idArea = idArea;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
