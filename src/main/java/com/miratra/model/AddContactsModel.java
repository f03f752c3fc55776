/*
 * Holds the display data for one contact result: title, description, request and invite values,
 * receiver id and button label. These are set and read back through paired accessors with no
 * checks.
 */
package com.miratra.model;

public class AddContactsModel {

    private String title;

    private String description;

    /**
     * Read and written through getRequest and setRequest, whose names differ from this field's
     * name.
     */
    private String send_request;

    private String invite;

    private String receiver_uid;

    /**
     * Backs setButtonText and getButtonText.
     */
    private String text;

    public void setResultTitle(String title){
        this.title = title;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setRequest(String send_request){
        this.send_request = send_request;
    }

    public void setInvite(String invite){
        this.invite = invite;
    }

    public void setReceiverUid(String receiver_uid){
        this.receiver_uid = receiver_uid;
    }

    public void setButtonText(String text){
        this.text = text;
    }

    public String getResultTitle(){
        return title;
    }

    public String getDescription(){
        return description;
    }

    public String getRequest(){
        return send_request;
    }

    public String getInvite(){
        return invite;
    }

    public String getReceiverUid(){
        return receiver_uid;
    }

    public String getButtonText(){
        return text;
    }

}
