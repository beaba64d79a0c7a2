/*
 * Holds one auction vehicle listing as plain fields, each with its own getter and setter. No
 * parsing, checking or other logic happens here, so a getter returns exactly what was last set.
 * The class has no Gson annotations, unlike MyBiddingItem, and some values have different types
 * there; for example, year is an Integer here but a String in MyBiddingItem.
 */
package co.in.telvotia.app.olx.model;

public class BidItem {
    private String ownerShip;
    private String aivaluationReport;
    private String imageStatus;
    private String detailedImageLink;
    private String imageLink;
    /**
     * The bid amount and the bid count are primitive ints, so when nothing was set they read as 0,
     * not null.
     */
    private int currentBuyerBidAmount;
    private int totalBids;
    private String rcRequired;
    private String fuelType;
    /**
     * Year is an Integer, so it stays null until it is set, and assigning getYear() to an int
     * while it is null throws NullPointerException on unboxing.
     */
    private Integer year;
    private String location;
    private String mileage;
    private String makeAndModel;
    private String variant;
    /**
     * The status is free text with no fixed set of values. WonBidsFragment compares the field of
     * the same name on MyBiddingItem with "win", but nothing in this class limits the value.
     */
    private String winStatus;
    /**
     * Start and end times are stored as strings that are never parsed or checked, so the caller
     * must do any ordering or time comparison.
     */
    private String endDateAndTime;
    private String startDateAndTime;
    private String communityName;
    /**
     * A boxed Boolean has three states: true, false, and null when it was never set. Using
     * getBuyerPermission() directly in an if unboxes it and throws on null.
     */
    private Boolean buyerPermission;
    /**
     * The increment, start and end prices are Integers that start as null. Sums such as startPrice
     * + incrementPrice unbox both values, so they throw if either one is unset; for example, 5000
     * + null fails.
     */
    private Integer incrementPrice;
    private Integer startPrice;
    private Integer endCurrentPrice;
    private String communityNo;
    private String agreementNo;
    private String registrationNo;
    private String auctionListId;

    /**
     * This returns 0 when setCurrentBuyerBidAmount was never called.
     */
    public int getCurrentBuyerBidAmount() {
        return currentBuyerBidAmount;
    }

    public void setCurrentBuyerBidAmount(int currentBuyerBidAmount) {
        this.currentBuyerBidAmount = currentBuyerBidAmount;
    }

    public String getOwnerShip() {
        return ownerShip;
    }

    public void setOwnerShip(String ownerShip) {
        this.ownerShip = ownerShip;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * This returns 0 when setTotalBids was never called, so 0 can't tell "no bids" apart from
     * "never set".
     */
    public int getTotalBids() {
        return totalBids;
    }

    public void setTotalBids(int totalBids) {
        this.totalBids = totalBids;
    }

    public String getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(String imageStatus) {
        this.imageStatus = imageStatus;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRcRequired() {
        return rcRequired;
    }

    public void setRcRequired(String rcRequired) {
        this.rcRequired = rcRequired;
    }

    public String getCommunityNo() {
        return communityNo;
    }

    public void setCommunityNo(String communityNo) {
        this.communityNo = communityNo;
    }

    public String getAuctionListId() {
        return auctionListId;
    }

    public void setAuctionListId(String auctionListId) {
        this.auctionListId = auctionListId;
    }

    public String getEndDateAndTime() {
        return endDateAndTime;
    }

    public void setEndDateAndTime(String endDateAndTime) {
        this.endDateAndTime = endDateAndTime;
    }

    public Integer getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(Integer startPrice) {
        this.startPrice = startPrice;
    }

    public Integer getEndCurrentPrice() {
        return endCurrentPrice;
    }

    public void setEndCurrentPrice(Integer endCurrentPrice) {
        this.endCurrentPrice = endCurrentPrice;
    }

    public String getStartDateAndTime() {
        return startDateAndTime;
    }

    public void setStartDateAndTime(String startDateAndTime) {
        this.startDateAndTime = startDateAndTime;
    }

    public Integer getIncrementPrice() {
        return incrementPrice;
    }

    public void setIncrementPrice(Integer incrementPrice) {
        this.incrementPrice = incrementPrice;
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

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public void setMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getWinStatus() {
        return winStatus;
    }

    public void setWinStatus(String winStatus) {
        this.winStatus = winStatus;
    }

    public Boolean getBuyerPermission() {
        return buyerPermission;
    }

    public void setBuyerPermission(Boolean buyerPermission) {
        this.buyerPermission = buyerPermission;
    }
}
