/*
 * Plain public fields for the user, with no behaviour or checks.
 */
package com.samsung.interfaces.network.protocol.schemas;

/**
 * The signed-in user.
 */
public class UserSchema {
    public String UID;
    public String nName;
    public String lName;
    public String tempToken;
}
