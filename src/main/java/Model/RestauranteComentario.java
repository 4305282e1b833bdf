/*
 * A comment on a restaurant: author name and surname, photo, text, date, a like value, a delete
 * flag and an optional reply with its own date. There is only the default constructor, so every
 * field is set through its setter. Strings start empty, the ints at 0 and delete at false.
 */
package Model;

public class RestauranteComentario {

    private int id;
    private int like;
    private boolean delete;
    private String foto = "";
    private String date = "";
    private String nombre = "";
    private String apellido = "";
    private String comment = "";
    /**
     * response and resp_date stay empty strings unless set, so on a comment with no reply their
     * getters return "" rather than null.
     */
    private String response = "";
    private String resp_date = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 1 = like. */
    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResp_date() {
        return resp_date;
    }

    public void setResp_date(String resp_date) {
        this.resp_date = resp_date;
    }
}
