/*
 * A read-only pair of an id and a quantity. Both are strings, so the quantity must be parsed
 * before any arithmetic.
 */
package Model;

public class Temporal {

    private String id;
    private String cantidad;

    public Temporal(String id, String cantidad) {
        this.id = id;
        this.cantidad = cantidad;
    }

    public String getId() {
        return id;
    }

    public String getCantidad() {
        return cantidad;
    }
}
