/*
 * Holds share texts for several channels plus a voice flag, and builds a default instance by
 * parsing a built-in JSON string with fastjson. getDefaultJsonConfig supplies the literal, and
 * getDefaultInfo maps its keys onto the fields by name, including the nested title and content
 * objects for each Channel. The getters and setters are the bean properties fastjson fills, so
 * each JSON key must keep its field's exact spelling to be populated.
 */
package com.elvator.velmerio.storage;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UpyunFtpConfigInfo implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts instances written earlier; changing it makes
     * those fail to deserialize.
     */
    private static final long serialVersionUID = 1091982774101479175L;

    private String fittingBindFinished;
    private String fittingDetails;
    private String fittingBFShareToFriendTitle;
    private String fittingBFShareToFriendContent;
    private boolean voiceCode;//语音短信播报
    /**
     * Each channel_ field is filled from the JSON object under the same key, which holds one title
     * and content pair.
     */
    private Channel channel_pyq;//微信
    private Channel channel_wxhy;//微信
    private Channel channel_wb;//新浪微博
    private Channel channel_qq;//qq

    public String getFittingBindFinished() {
        return fittingBindFinished;
    }

    public void setFittingBindFinished(String fittingBindFinished) {
        this.fittingBindFinished = fittingBindFinished;
    }

    public String getFittingDetails() {
        return fittingDetails;
    }

    public void setFittingDetails(String fittingDetails) {
        this.fittingDetails = fittingDetails;
    }

    public String getFittingBFShareToFriendTitle() {
        return fittingBFShareToFriendTitle;
    }

    public void setFittingBFShareToFriendTitle(String fittingBFShareToFriendTitle) {
        this.fittingBFShareToFriendTitle = fittingBFShareToFriendTitle;
    }

    public String getFittingBFShareToFriendContent() {
        return fittingBFShareToFriendContent;
    }

    public void setFittingBFShareToFriendContent(String fittingBFShareToFriendContent) {
        this.fittingBFShareToFriendContent = fittingBFShareToFriendContent;
    }

    public boolean isVoiceCode() {
        return voiceCode;
    }

    public void setVoiceCode(boolean voiceCode) {
        this.voiceCode = voiceCode;
    }

    public Channel getChannel_pyq() {
        return channel_pyq;
    }

    public void setChannel_pyq(Channel channel_pyq) {
        this.channel_pyq = channel_pyq;
    }

    public Channel getChannel_wxhy() {
        return channel_wxhy;
    }

    public void setChannel_wxhy(Channel channel_wxhy) {
        this.channel_wxhy = channel_wxhy;
    }

    public Channel getChannel_wb() {
        return channel_wb;
    }

    public void setChannel_wb(Channel channel_wb) {
        this.channel_wb = channel_wb;
    }

    public Channel getChannel_qq() {
        return channel_qq;
    }

    public void setChannel_qq(Channel channel_qq) {
        this.channel_qq = channel_qq;
    }

    /**
     * Returns the parsed default, or null when parsing throws or yields null; the exception is
     * swallowed, so callers must check for null rather than catch.
     */
    public static UpyunFtpConfigInfo getDefaultInfo() {
        try {
            UpyunFtpConfigInfo info = JSON.parseObject(getDefaultJsonConfig(), UpyunFtpConfigInfo.class);
            if(info != null) {
                return info;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Keys must match field names exactly; a misspelled key leaves its field at the Java default,
     * null for strings and channels or false for voiceCode.
     */
    public static String getDefaultJsonConfig() {
        return "{\n" +
                "  \"fittingBFShareToFriendTitle\":\"【天狗网】一试一拍一扫，优惠不再错过~ \",\n" +
                "  \"fittingBFShareToFriendContent\":\"我的掌中试衣间\",\n" +
                "  \"fittingBindFinished\":\"【天狗网】一试一拍一扫，优惠不再错过~ \",\n" +
                "  \"fittingDetails\":\"【天狗网】TEST，优惠不再错过！\",\n" +
                "  \"voiceCode\":true,\n" +
                "  \"channel_pyq\":{\"title\":\"天狗网】试衣秀，姑娘，今儿你试衣了么？\", \"content\":\"我在【专柜-门店】衣服想试就试，自拍Pose摆起来！姐妹们，如此良机，你们不撒欢儿的试，等啥呢！赶紧赶紧，大家一起试衣秀！\"},\n" +
                "  \"channel_wxhy\":{\"title\":\"【天狗网】试衣秀，姑娘，今儿你试衣了么？\", \"content\":\"我在【专柜-门店】大牌名款想试就试！试完不买不丢人，看好不试才亏本！！【天狗网】试家秀，试衣自拍、发圈秀！快来快来，跟我一起秀搭配！\"},\n" +
                "  \"channel_wb\":{\"title\":\"天狗网】试衣秀，姑娘，今儿你试衣了么？\", \"content\":\"我在【专柜-门店】试新衣，秀美照，让逛街变得更有趣！【天狗网】试家秀，我们以试衣拍照为目的，刷爆朋友圈！秀出高颜值！宝贝们拿好手机，门店试衣，大家一起秀起来！\"},\n" +
                "  \"channel_qq\":{\"title\":\"天狗网】试衣秀，姑娘，今儿你试衣了么？\", \"content\":\"我在【专柜-门店】屏蔽直男挑衣服，我的品位我来秀，大牌名品随便试，美颜相机神助攻！【天狗网】试家秀，试衣拍照秀搭配！妹纸们，抛弃直男，拒绝TB，赶紧和我一起试衣秀！！\"},\n" +
                "}";
    }

    /**
     * Pairs a share title with its body text for one channel; it is Serializable so it can travel
     * inside a serialized outer instance.
     */
    public class Channel  implements Serializable {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
