package selnofen.menu;

/**
 * One page's node: type 1 holds url1, type 2 holds url1 and url2.
 */
public class imagesProfile {
    public int type;
    public String url1, url2;

    public imagesProfile() {
    }
}
