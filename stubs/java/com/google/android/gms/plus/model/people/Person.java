// Stand-in for Google Play services (com.google.android.gms.plus.model.people.Person), written for
// this project; not the vendor's code.
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final int gender;
    private final Image image;

    public Person(String id, String displayName, int gender, Image image) {
        this.id = id;
        this.displayName = displayName;
        this.gender = gender;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return gender;
    }

    public Image getImage() {
        return image;
    }
}
