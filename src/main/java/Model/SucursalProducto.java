/*
 * Pairs a branch id with a product id, both kept as the strings given to the constructor.
 */
package Model;

public class SucursalProducto {

    private String sucursalId;
    private String productoId;

    public SucursalProducto(String sucursalId, String productoId) {
        this.sucursalId = sucursalId;
        this.productoId = productoId;
    }
}
