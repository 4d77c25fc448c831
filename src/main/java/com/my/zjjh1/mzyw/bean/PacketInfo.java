/*
 * Holds one record of the packet switch service. It is used both as an envelope, through ret and a
 * nested message of the same type, and as the payload with the three string flags. The id setters
 * remove every underscore, while all other fields are stored as given. The constructors fill
 * either the flags, the envelope, or the app and channel fields.
 */
package com.my.zjjh1.mzyw.bean;

public class PacketInfo {
    private String packet_id;// 包id
    private String game_id;// 游戏Id
    private String advertiserId;
    private String appId;
    private String appName;
    private String appNo;
    private String channelNo;
    private String id;
    private String ret;
    private String dateline;
    private String endtime;
    private String packetId;
    private int state;
    // 是否开启今日头条上报
    private String sendJRTTFlag;
    // 是否开启广点通上报
    private String sendGDTFlag;
    // 是否开启防沉迷
    private String nonageFlag;
    /**
     * Nested record of the same type; both getPacketInfo and getMessage return it, and
     * setPacketInfo and setMessage both replace it.
     */
    private PacketInfo message;

    public PacketInfo() {

    }

    public PacketInfo(String sendJRTTFlag, String sendGDTFlag, String nonageFlag) {
        this.sendJRTTFlag = sendJRTTFlag;
        this.sendGDTFlag = sendGDTFlag;
        this.nonageFlag = nonageFlag;
    }

    public PacketInfo(String ret, PacketInfo message) {
        this.ret = ret;
        this.message = message;
    }

    /**
     * Sets packetId, not packet_id, so getPacket_id stays null after this constructor.
     */
    public PacketInfo(String advertiserId, String appId, String appName, String appNo, String channelNo, String dateline, String endtime, String id,
                      String packetid, int state) {
        this.advertiserId = advertiserId;
        this.appId = appId;
        this.appName = appName;
        this.appNo = appNo;
        this.channelNo = channelNo;
        this.dateline = dateline;
        this.endtime = endtime;
        this.id = id;
        this.packetId = packetid;
        this.state = state;
    }

    public String getPacket_id() {
        return this.packet_id;
    }

    public void setPacket_id(String packet_id) {
        // For example, "100_1228_001" becomes "1001228001". A null argument throws
        // NullPointerException because replaceAll is called on it.
        this.packet_id = packet_id.replaceAll("_", "");
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        // The same underscore removal as setPacket_id, for example "12_28" becomes "1228".
        this.game_id = game_id.replaceAll("_", "");
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public PacketInfo getPacketInfo() {
        return message;
    }

    public void setPacketInfo(PacketInfo message) {
        this.message = message;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public PacketInfo getMessage() {
        return message;
    }

    public void setMessage(PacketInfo message) {
        this.message = message;
    }

    public String getSendJRTTFlag() {
        return sendJRTTFlag;
    }

    public void setSendJRTTFlag(String sendJRTTFlag) {
        this.sendJRTTFlag = sendJRTTFlag;
    }

    public String getSendGDTFlag() {
        return sendGDTFlag;
    }

    public void setSendGDTFlag(String sendGDTFlag) {
        this.sendGDTFlag = sendGDTFlag;
    }

    public String getNonageFlag() {
        return nonageFlag;
    }

    public void setNonageFlag(String nonageFlag) {
        this.nonageFlag = nonageFlag;
    }

    @Override public String toString() {
        // The nested message is printed through its own toString, so a nested record appears
        // inside the outer brackets.
        return "PacketInfo [packet_id=" + packet_id + ", game_id=" + game_id + ", advertiserId=" + advertiserId + ", appId=" + appId + ", appName="
                + appName + ", appNo=" + appNo + ", channelNo=" + channelNo + ", id=" + id + ", ret=" + ret + ", dateline=" + dateline + ", endtime="
                + endtime + ", packetId=" + packetId + ", state=" + state + ", message=" + message + ", sendJRTTFlag=" + sendJRTTFlag
                + ", sendGDTFlag=" + sendGDTFlag + ", nonageFlag=" + nonageFlag + "]";
    }

}
