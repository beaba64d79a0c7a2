/*
 * Holds one of the user's bids as Gson reads it from JSON, with one field per key and getters and
 * setters but no logic. WonBidsFragment keeps the entries whose winStatus equals "win", ignoring
 * case, and hands them to its adapter for display and search filtering. A key that is missing from
 * the JSON leaves its field null, and since every field here is a reference type, any getter can
 * return null.
 */
package co.in.telvotia.app.olx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyBiddingItem {
    @SerializedName("auctionListingId")
    @Expose
    private String auctionListingId;
    @SerializedName("aivaluationReport")
    @Expose
    private String aivaluationReport;
    @SerializedName("detailedImageLink")
    @Expose
    private String detailedImageLink;
    @SerializedName("imageLink")
    @Expose
    private String imageLink;
    /**
     * The bid time is kept as raw text and is never parsed or checked against a format.
     */
    @SerializedName("bidDateAndTime")
    @Expose
    private String bidDateAndTime;
    /**
     * WonBidsFragment.reload compares this with equalsIgnoreCase("win"), so "Win" and "WIN" both
     * count as won.
     */
    @SerializedName("winStatus")
    @Expose
    private String winStatus;
    /**
     * Both quotes are boxed Integers. A JSON number such as 125000 fills them, a missing key
     * leaves null, and a fractional value such as 12.5 makes the Gson parse fail.
     */
    @SerializedName("yourQuote")
    @Expose
    private Integer yourQuote;
    @SerializedName("currentQuote")
    @Expose
    private Integer currentQuote;
    @SerializedName("makeAndModel")
    @Expose
    private String makeAndModel;
    @SerializedName("communityName")
    @Expose
    private String communityName;
    @SerializedName("agreementNo")
    @Expose
    private String agreementNo;
    @SerializedName("registrationNo")
    @Expose
    private String registrationNo;
    @SerializedName("seller")
    @Expose
    private String seller;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("mileage")
    @Expose
    private String mileage;
    @SerializedName("fuelType")
    @Expose
    private String fuelType;
    /**
     * Year is a String here, unlike the Integer in BidItem. Gson stores a JSON string like "2015"
     * as given, and it also accepts a bare JSON number, which it reads as text.
     */
    @SerializedName("year")
    @Expose
    private String year;

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getAivaluationReport() {
        return aivaluationReport;
    }

    public void setAivaluationReport(String aivaluationReport) {
        this.aivaluationReport = aivaluationReport;
    }

    public String getDetailedImageLink() {
        return detailedImageLink;
    }

    public void setDetailedImageLink(String detailedImageLink) {
        this.detailedImageLink = detailedImageLink;
    }

    public String getAuctionListingId() {
        return auctionListingId;
    }

    public void setAuctionListingId(String auctionListingId) {
        this.auctionListingId = auctionListingId;
    }

    public String getBidDateAndTime() {
        return bidDateAndTime;
    }

    public void setBidDateAndTime(String bidDateAndTime) {
        this.bidDateAndTime = bidDateAndTime;
    }

    public String getWinStatus() {
        return winStatus;
    }

    public void setWinStatus(String winStatus) {
        this.winStatus = winStatus;
    }

    /**
     * This returns null when the JSON had no yourQuote key, so check it before unboxing to an int.
     */
    public Integer getYourQuote() {
        return yourQuote;
    }

    public void setYourQuote(Integer yourQuote) {
        this.yourQuote = yourQuote;
    }

    public Integer getCurrentQuote() {
        return currentQuote;
    }

    public void setCurrentQuote(Integer currentQuote) {
        this.currentQuote = currentQuote;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public void setMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
