package selnofen.menu;

public class college {
    String name;
    long id;

    public college(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
