/*
 * Holds the three parts of a web-service reply as plain strings; data is kept unparsed, so each
 * caller decodes it into the record type it expects.
 */
package com.jalsatec.app.pojos;

/**
 * Status, message and data of a web-service reply, as Utils.getResponse reads them.
 */
public class ResponseInfo {

    /**
     * All three start null, so a part that is never set reads as null.
     */
    private String status = null;
    private String message = null;
    private String data = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
