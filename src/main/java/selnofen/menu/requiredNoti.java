/*
 * Keeps a name and a profile image URL. The four-argument constructor accepts course and uid but
 * stores only name and profileurl.
 */
package selnofen.menu;

public class requiredNoti {
    public String name;
    public String profileurl;

    public requiredNoti() {
    }

    public requiredNoti(String name, String profileurl, String course,String uid) {
        this.name = name;
        this.profileurl = profileurl;
    }

    public String getName() {
        return name;
    }

    public String getProfileurl() {
        return profileurl;
    }
}
