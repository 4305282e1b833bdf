/*
 * An option id and its quantity, both strings fixed by the constructor.
 */
package Model;

public class Extra_vap {

    private String opt;
    private String cantidad;

    public Extra_vap(String opt, String cantidad) {
        this.opt = opt;
        this.cantidad = cantidad;
    }

    public String getOpt() {
        return opt;
    }

    public String getCantidad() {
        return cantidad;
    }
}
