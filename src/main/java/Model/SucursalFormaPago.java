/*
 * Holds one payment method of a branch: a numeric id, a label and an icon reference. A no-argument
 * instance starts with both strings as "" rather than null.
 */
package Model;

public class SucursalFormaPago {

    private int id;
    private String tpago = "";
    private String icon = "";

    public SucursalFormaPago() {
    }

    public SucursalFormaPago(int id, String tpago, String icon) {
        this.id = id;
        this.tpago = tpago;
        this.icon = icon;
    }

    /** 1 = cash. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTpago() {
        return tpago;
    }

    public void setTpago(String tpago) {
        this.tpago = tpago;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
