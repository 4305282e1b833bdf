/*
 * A menu product: every constructor sets nombre and valor, while id, categoryid and descripcion
 * depend on which constructor is used. Fields a constructor skips keep the empty string, except
 * nombre and valor, which never skip. id_carrito and extras are filled later through setters.
 */
package Model;

import java.util.ArrayList;

public class Producto {

    private String id = "";
    private String nombre;
    private String valor;
    private String categoryid = "";
    private String descripcion = "";
    private String id_carrito = "";
    /**
     * Starts empty so getExtras returns a list even for a product built without extras; setExtras
     * replaces it by reference.
     */
    private ArrayList<Extra> extras = new ArrayList<Extra>();

    public Producto(String nombre, String valor) {
        this.nombre = nombre;
        this.valor = valor;
    }

    public Producto(String id, String nombre, String valor, String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.valor = valor;
        this.descripcion = descripcion;
    }

    public Producto(String id, String nombre, String valor, String categoryid, String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.valor = valor;
        this.categoryid = categoryid;
        this.descripcion = descripcion;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getId_carrito() {
        return id_carrito;
    }

    public void setId_carrito(String id_carrito) {
        this.id_carrito = id_carrito;
    }

    public ArrayList<Extra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Extra> extras) {
        this.extras = extras;
    }
}
