/*
 * Binds a user's account to JSON: an id stored under the key pid, a password that can be read but
 * has no setter, and the nested UserProfileRRO.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

public class UserRRO extends AbstractRRO {

    @Expose
    private String pid;
    @Expose
    private String password;
    @Expose
    private UserProfileRRO profile;

    public String getId() {
        return pid;
    }

    public String getPassword() {
        return password;
    }

    public UserProfileRRO getProfile() {
        return profile;
    }

    public void setId(String id) {
        this.pid = id;
    }

    public void setProfile(UserProfileRRO profile) {
        this.profile = profile;
    }
}
