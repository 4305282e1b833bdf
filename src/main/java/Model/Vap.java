/*
 * Holds a past order as plain strings: restaurant data, names, logo and total, plus the list of
 * its products. Every string starts as "" and the list starts empty, so getters on a fresh
 * instance never return null.
 */
package Model;

import java.util.ArrayList;

/** A past order, kept to order it again. */
public class Vap {

    private String delivery = "";
    private String total = "";
    private String rest = "";
    private String nombre_rest = "";
    private String nombre_resp = "";
    private String logo_rest = "";
    private String id_resp = "";
    /**
     * setProductos swaps in the caller's list rather than copying it, so changes made through
     * getProductos and through the caller's reference affect the same list.
     */
    private ArrayList<Producto_vap> productos = new ArrayList<Producto_vap>();

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getNombre_rest() {
        return nombre_rest;
    }

    public void setNombre_rest(String nombre_rest) {
        this.nombre_rest = nombre_rest;
    }

    public String getNombre_resp() {
        return nombre_resp;
    }

    public void setNombre_resp(String nombre_resp) {
        this.nombre_resp = nombre_resp;
    }

    public String getLogo_rest() {
        return logo_rest;
    }

    public void setLogo_rest(String logo_rest) {
        this.logo_rest = logo_rest;
    }

    /** Never set; stays "". */
    public String getId_resp() {
        return id_resp;
    }

    public ArrayList<Producto_vap> getProductos() {
        return productos;
    }

    public void setProductos(ArrayList<Producto_vap> productos) {
        this.productos = productos;
    }
}
