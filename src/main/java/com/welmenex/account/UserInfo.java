/*
 * Holds a user profile as read by BaseUtils.getUserInfo; an id of "0" means no user, and gender
 * "1" or "2" marks male or female.
 */
package com.welmenex.account;

import java.util.Locale;

public final class UserInfo {

    public String id = "0";
    public String token;
    public String name;
    public String email;
    public String mobile;
    public int level;
    public int credit;
    public String gender = "0";
    public int birthYear;

    public final boolean hasUserId(){
        return !id.equals("0");
    }

    public final boolean isMale(){
        return gender.equals("1");
    }

    public final boolean isFemale(){
        return gender.equals("2");
    }

    public final String formatCredit(){
        // For example, 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", credit);
    }
}
