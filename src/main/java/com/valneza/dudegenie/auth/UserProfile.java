/*
 * A plain data holder for the signed-in user, with one getter and setter per field and no checks
 * or other logic; Gson fills it and reads it by reflection.
 */
package com.valneza.dudegenie.auth;

/**
 * The signed-in user's profile; Gson writes and reads it as the "LoginObject" extra, so the field
 * names are the JSON keys.
 */
public class UserProfile {

    /**
     * Gson matches these fields to JSON keys by name, so renaming one changes its key. A key
     * missing from the JSON leaves its field null, and Gson builds the object through the implicit
     * no-argument constructor.
     */
    private String email;
    private String name;
    private String pass;
    private String provider;
    private String uid;
    private String gender;
    private String profilePic;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
