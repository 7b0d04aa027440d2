/*
 * Holds one account as a plain bean: each setter stores its value as given and each getter returns
 * it, with no checks and no derived values. Being Serializable lets the whole object travel as an
 * Intent extra; AppActivity reads it from "register" once the login screen returns. No
 * serialVersionUID is declared, so Java derives one from the fields, and a copy written before a
 * field change cannot be read after it.
 */
package com.allelio.data;

import com.allelio.util.StaticData;

import java.io.Serializable;

/**
 * The signed-in user that the screens hand to each other and back to the game.
 */
public class Register implements Serializable {
    /**
     * The tests log in with the email address as the username, and set both to the same text.
     */
    private String username;
    private String password;
    private String email;
    /**
     * Set by a successful login; the game bridge receives this same token.
     */
    private String token;
    /**
     * Starts false. A successful login sets it true, while a wrong password or no server leaves it
     * false.
     */
    private boolean status;
    /**
     * Holds the reason for the last failure, e.g. "Can not connect to server." when no reply came.
     */
    private String messageStatus;
    /**
     * The server's account number as text, "1" for the first registered user.
     */
    private String UID;
    /**
     * Like province, statusOfAccount and IDAccount, this defaults to 0, so a fresh object cannot
     * tell an unset value from 0.
     */
    private int productId;
    /**
     * Set to facebook when the account came through the Facebook button.
     */
    private StaticData.SocialTypeEnum socialType;

    private String lastName;
    private String telephone;
    private String address;
    private int province;
    private String location;
    private String accountType;
    private int statusOfAccount;
    private double latitude;
    private double longtitude;
    /**
     * The account number the update call checks; a wrong one makes the server refuse the update
     * with ResultCode 0.
     */
    private int IDAccount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public StaticData.SocialTypeEnum getSocialType() {
        return socialType;
    }

    public void setSocialType(StaticData.SocialTypeEnum socialType) {
        this.socialType = socialType;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getStatusOfAccount() {
        return statusOfAccount;
    }

    public void setStatusOfAccount(int statusOfAccount) {
        this.statusOfAccount = statusOfAccount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public int getIDAccount() {
        return IDAccount;
    }

    public void setIDAccount(int IDAccount) {
        this.IDAccount = IDAccount;
    }
}
