/*
 * Holds one banner: its id, the url and a slug, all set once in the constructor and only read
 * afterwards.
 */
package Model;

public class Banner {

    private String id;
    private String url;
    private String slug;

    public Banner(String id, String url, String slug) {
        this.id = id;
        this.url = url;
        this.slug = slug;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSlug() {
        return slug;
    }
}
