/*
 * Holds a user's name, course, profile image URL and uid. The fields are set only through the
 * four-argument constructor, whose parameters put profileurl before course, and are read back
 * through getters.
 */
package selnofen.menu;

public class requiredDetails {
    String name,course,profileurl,uid;

    public requiredDetails() {
    }

    public requiredDetails(String name, String profileurl, String course,String uid) {
        this.name = name;
        this.profileurl = profileurl;
        this.course = course;
        this.uid = uid;
    }

    public String getCourse() {
        return course;
    }

    public String getName() {
        return name;
    }

    public String getprofileurl() {
        return profileurl;
    }

    public String getUid() {
        return uid;
    }


}
