/*
 * Parse object subclass, stored under the Parse class SPPnUser, holding a user's id, paid flag,
 * current level and list of installs. Setters route through setterImplementation, and static
 * getters expose the field names and the guest user id.
 */
package com.sp.pn;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("SPPnUser")
public class SPPnUser extends ParseObject {

    private static final String userIdFieldName = "userId";
    private static final String isPaidFieldName = "isPaid";
    private static final String currentLevelFieldName = "currentLevel";
    private static final String installsFieldName = "installs";

    private static final String userIdOfGuest = "guest";

    public String getUserId() {
        return this.getString(userIdFieldName);
    }

    public void setUserId(String userId) {
        setterImplementation(userIdFieldName, userId);
    }

    public boolean getIsPaid() {
        // An absent field reads as false.
        return this.getBoolean(isPaidFieldName);
    }

    public void setIsPaid(Boolean isPaid) {
        setterImplementation(isPaidFieldName, isPaid);
    }

    public int getCurrentLevel() {
        // An absent field reads as 0.
        return this.getInt(currentLevelFieldName);
    }

    public void setCurrentLevel(Integer currentLevel) {
        setterImplementation(currentLevelFieldName, currentLevel);
    }

    public List<String> getInstalls() {
        return this.getList(installsFieldName);
    }

    public void addInstall(String install) {
        // addUnique appends only when the value is not already in the list.
        addUnique(installsFieldName, install);
    }

    // only puts the value when it differs from the stored one
    private void setterImplementation(String key, Object value) {
        // Compares with the stored value's equals: with 3 stored, setCurrentLevel(3) puts nothing
        // and setCurrentLevel(4) puts 4.
        if (!containsKey(key) || !get(key).equals(value)) {
            put(key, value);
        }
    }

    public static String getUserIdFieldName() {
        return userIdFieldName;
    }

    public static String getIsPaidFieldName() {
        return isPaidFieldName;
    }

    public static String getCurrentLevelFieldName() {
        return currentLevelFieldName;
    }

    public static String getInstallsFieldName() {
        return installsFieldName;
    }

    public static String getUserIdOfGuest() {
        return userIdOfGuest;
    }
}
