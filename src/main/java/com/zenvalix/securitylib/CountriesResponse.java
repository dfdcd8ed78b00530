/*
 * Holds a parsed API reply that Gson fills from JSON: a numeric status, a message for the API
 * side, a message for the user, and a list of country entries. The annotations tie each field to
 * its JSON key.
 */
package com.zenvalix.securitylib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesResponse {

    /**
     * Boxed Integer, so a reply without "status" leaves this null rather than zero.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("apiMessage")
    @Expose
    private String apiMessage;
    @SerializedName("userMessage")
    @Expose
    private String userMessage;
    @SerializedName("countries")
    @Expose
    private List<CountriesResponseData> countries = null;

    public CountriesResponse(){}

    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * getCountries.
     */
    public CountriesResponse(Integer status, String apiMessage, String userMessage, List<CountriesResponseData> countries) {
        super();
        this.status = status;
        this.apiMessage = apiMessage;
        this.userMessage = userMessage;
        this.countries = countries;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getApiMessage() {
        return apiMessage;
    }

    public void setApiMessage(String apiMessage) {
        this.apiMessage = apiMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public List<CountriesResponseData> getCountries() {
        return countries;
    }

    public void setCountries(List<CountriesResponseData> countries) {
        this.countries = countries;
    }
}
