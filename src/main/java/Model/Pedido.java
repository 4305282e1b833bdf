/*
 * A past order: id, status, date, total, delivery, descuento, rest_slug, rest_url, a favourite
 * flag and restaurant id, all strings, plus its detail lines. Only the favourite flag and the
 * detail list can change after construction. The list starts empty and is replaced whole by
 * setDetalle.
 */
package Model;

import java.util.ArrayList;

public class Pedido {

    private String id;
    private String status;
    private String date;
    private String total;
    private String delivery;
    private String descuento;
    private String rest_slug;
    private String rest_url;
    private String is_favorite;
    private String id_rest;
    /**
     * Starting as an empty list means getDetalle returns a list rather than null for an order
     * whose lines were never set.
     */
    private ArrayList<Detalle> detalle = new ArrayList<Detalle>();

    public Pedido(String id, String status, String date, String total, String delivery, String descuento,
                  String rest_slug, String rest_url, String is_favorite, String id_rest) {
        this.id = id;
        this.status = status;
        this.date = date;
        this.total = total;
        this.delivery = delivery;
        this.descuento = descuento;
        this.rest_slug = rest_slug;
        this.rest_url = rest_url;
        this.is_favorite = is_favorite;
        this.id_rest = id_rest;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getDescuento() {
        return descuento;
    }

    public String getRest_url() {
        return rest_url;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    /**
     * is_favorite is a string, not a boolean, and setting it changes only this object.
     */
    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getId_rest() {
        return id_rest;
    }

    public ArrayList<Detalle> getDetalle() {
        return detalle;
    }

    public void setDetalle(ArrayList<Detalle> detalle) {
        this.detalle = detalle;
    }
}
