/*
 * A product with its quantity, name, price and chosen extras, each extra an Extra_vap pairing an
 * option with a quantity. All fields are fixed by the constructor. The extras list is kept by
 * reference and is null if null is passed.
 */
package Model;

import java.util.ArrayList;

public class Producto_vap {

    private String id;
    private String cantidad;
    private String nombre;
    private String precio;
    private ArrayList<Extra_vap> extra;

    public Producto_vap(String id, String cantidad, String nombre, String precio, ArrayList<Extra_vap> extra) {
        this.id = id;
        this.cantidad = cantidad;
        this.nombre = nombre;
        this.precio = precio;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public ArrayList<Extra_vap> getExtra() {
        return extra;
    }
}
