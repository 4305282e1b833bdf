/*
 * One line of an order: id or name, quantity, price and chosen option, all kept as strings that
 * start empty. The three-argument constructor fills id, name, quantity and price. Option, product
 * and cart-item id are set afterwards through setters.
 */
package Model;

public class Detalle {

    private String id = "";
    private String nombre = "";
    private String cantidad = "";
    private String precio = "";
    private String opcion = "";
    private String producto = "";
    private String id_item_carrito = "";

    /**
     * Leaves every field as the empty string, so the getters return "" instead of null.
     */
    public Detalle() {
    }

    /** id is stored as both id and nombre: DbH.datosPedido passes an id, DbH.detallePedido a name. */
    public Detalle(String id, String cantidad, String precio) {
        this.id = id;
        this.nombre = id;
        this.cantidad = cantidad;
        this.precio = precio;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getOpcion() {
        return opcion;
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public void setId_item_carrito(String id_item_carrito) {
        this.id_item_carrito = id_item_carrito;
    }
}
