package selnofen.menu;

public class nameOnly {
    public String name;

    public nameOnly() {
    }
}
