package Model;

import java.util.ArrayList;

/** A product id and its extras, carried as a view tag. */
public class Auxiliar {

    private ArrayList<Extra> extras;
    private String producto;

    public Auxiliar(ArrayList<Extra> extras, String producto) {
        this.extras = extras;
        this.producto = producto;
    }

    public ArrayList<Extra> getExtras() {
        return extras;
    }

    public String getProducto() {
        return producto;
    }
}
