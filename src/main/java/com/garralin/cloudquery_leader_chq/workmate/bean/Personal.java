/*
 * Serializable person record with id, name and a friend flag, passed between the chat and detail
 * pages as an intent extra; PersonalDetailActivity shows the id as the account.
 */
package com.garralin.cloudquery_leader_chq.workmate.bean;

import java.io.Serializable;

/**
 * 同事(用户)
 */
public class Personal implements Serializable {
    private String id;
    private String name;
    private boolean myFriend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMyFriend() {
        return myFriend;
    }

    public void setMyFriend(boolean myFriend) {
        this.myFriend = myFriend;
    }
}
