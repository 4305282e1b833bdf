/*
 * One group of options that can be added to a product, with min, max, inc and show held as
 * strings. The six-argument constructor starts with an empty, mutable option list. The
 * seven-argument one replaces it with the list passed, keeping that list by reference.
 */
package Model;

import java.util.ArrayList;

public class Extra {

    private String id;
    private String nombre;
    private String min;
    private String max;
    private String inc;
    private String show;
    /**
     * Stays non-null unless null is passed to the seven-argument constructor or to setOpciones.
     */
    private ArrayList<Opcion> opciones = new ArrayList<Opcion>();

    public Extra(String id, String nombre, String min, String max, String inc, String show) {
        this.id = id;
        this.nombre = nombre;
        this.min = min;
        this.max = max;
        this.inc = inc;
        this.show = show;
    }

    public Extra(String id, String nombre, String min, String max, String inc, String show, ArrayList<Opcion> opciones) {
        this(id, nombre, min, max, inc, show);
        this.opciones = opciones;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getMax() {
        return max;
    }

    /** "0", "1" or "2". */
    public String getShow() {
        return show;
    }

    public ArrayList<Opcion> getOpciones() {
        return opciones;
    }

    public void setOpciones(ArrayList<Opcion> opciones) {
        this.opciones = opciones;
    }
}
