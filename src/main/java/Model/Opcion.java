/*
 * One choice inside an Extra: id, name, price_add, price_extra, included and a default text, all
 * strings fixed by the constructor. Only the id and name can be read back.
 */
package Model;

public class Opcion {

    private String id;
    private String nombre;
    private String price_add;
    private String price_extra;
    private String included;
    private String defaultTxt;

    /** id has the form idOpt + ";" + idConf. */
    public Opcion(String id, String nombre, String price_add, String price_extra, String included, String defaultTxt) {
        this.id = id;
        this.nombre = nombre;
        this.price_add = price_add;
        this.price_extra = price_extra;
        this.included = included;
        this.defaultTxt = defaultTxt;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
