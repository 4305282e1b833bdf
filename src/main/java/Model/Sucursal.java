/*
 * A restaurant branch: id, name, restaurant name, slug, abierto, delivery, minimo, entrega,
 * address, phone, city, country, district, coordinates, a discount and its payment methods. Every
 * string field starts as an empty string, and every field has a getter and a setter. A branch can
 * therefore be built empty and filled field by field, or built from name and id only.
 */
package Model;

import java.util.ArrayList;
import java.util.List;

public class Sucursal {

    private String id = "";
    private String nombre = "";
    private String restaurante = "";
    private String slug = "";
    private String abierto = "";
    private String delivery = "";
    /**
     * minimo and entrega are text like delivery, so nothing here treats them as numbers.
     */
    private String minimo = "";
    private String entrega = "";
    private String direccion = "";
    private String telefono = "";
    private String ciudad = "";
    private String pais = "";
    private String distrito = "";
    /**
     * Latitude and longitude are strings. Code needing numbers must parse them, and an unset one
     * is "", which Double.parseDouble rejects with NumberFormatException.
     */
    private String latitud = "";
    private String longitud = "";
    /**
     * An int defaulting to 0, unlike the string fields, and changed only through setDescuento.
     */
    private int descuento;
    /**
     * Starts as an empty, mutable list, so getFormaspago returns a list even for a branch never
     * given payment methods. setFormaspago swaps in the caller's list by reference.
     */
    private List<SucursalFormaPago> formaspago = new ArrayList<SucursalFormaPago>();

    public Sucursal() {
    }

    /**
     * The name comes first, then the id, as in Categoria; every other field keeps its default.
     */
    public Sucursal(String nombre, String id) {
        this.nombre = nombre;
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

    /** Name of the restaurant the branch belongs to. */
    public String getRestaurante() {
        return restaurante;
    }

    public void setRestaurante(String restaurante) {
        this.restaurante = restaurante;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /** "0" = closed. */
    public String getAbierto() {
        return abierto;
    }

    public void setAbierto(String abierto) {
        this.abierto = abierto;
    }

    /** "Gratis", "No incluido" or the price as text. */
    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getMinimo() {
        return minimo;
    }

    public void setMinimo(String minimo) {
        this.minimo = minimo;
    }

    public String getEntrega() {
        return entrega;
    }

    public void setEntrega(String entrega) {
        this.entrega = entrega;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getDistrito() {
        return distrito;
    }

    public void setDistrito(String distrito) {
        this.distrito = distrito;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public int getDescuento() {
        return descuento;
    }

    public void setDescuento(int descuento) {
        this.descuento = descuento;
    }

    public List<SucursalFormaPago> getFormaspago() {
        return formaspago;
    }

    public void setFormaspago(List<SucursalFormaPago> formaspago) {
        this.formaspago = formaspago;
    }
}
