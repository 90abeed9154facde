/*
 * Mirrors the per-channel notification switches of a FunctionSocailMsgData, from phone and msg
 * through the named apps to other, as sixteen public EFunctionStatus fields. The constructor
 * copies them in, and toFunctionalSocailMsgData writes them back into a fresh instance. Converting
 * in and then back out therefore reproduces the same sixteen values.
 */
package com.tordero.LBUnityAndroidPluginModule.SerializeDef;

import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.enums.EFunctionStatus;

public class LBFunctionSocailMsgData {
    public EFunctionStatus phone;//来电提醒
    public EFunctionStatus msg;//信息提醒

   public EFunctionStatus wechat;//微信提醒
    public EFunctionStatus qq;//Q提醒
    public EFunctionStatus sina;//sina提醒
    public EFunctionStatus facebook;//Facebook提醒
    public EFunctionStatus twitter;//twitter提醒
    public EFunctionStatus flickr;//flickr提醒
    public EFunctionStatus Linkin;//Linkin提醒

    public EFunctionStatus whats;//whats提醒
    public EFunctionStatus line;//line提醒
    public EFunctionStatus instagram;//instagram提醒
    public EFunctionStatus snapchat;//snapchat提醒
    public EFunctionStatus skype;//skype提醒
    public EFunctionStatus gmail;//gmail提醒
    public EFunctionStatus other;//其他提醒

    /**
     * Each field read here must also be set in toFunctionalSocailMsgData, or its value would not
     * survive a round trip.
     */
    public LBFunctionSocailMsgData(FunctionSocailMsgData data){
        this.phone = data.getPhone();
        this.msg = data.getMsg();
        this.wechat = data.getWechat();
        this.qq = data.getQq();
        this.sina = data.getSina();
        this.facebook = data.getFacebook();
        this.twitter = data.getTwitter();
        this.flickr = data.getFlickr();
        this.Linkin = data.getLinkin();
        this.whats = data.getWhats();
        this.line = data.getLine();
        this.instagram = data.getInstagram();
        this.snapchat = data.getSnapchat();
        this.skype = data.getSkype();
        this.gmail = data.getGmail();
        this.other = data.getOther();
    }
    /**
     * Creates a new instance with the no-argument constructor and fills it through setters, one
     * per field, in the same order as the constructor above.
     */
    public FunctionSocailMsgData toFunctionalSocailMsgData(){
        FunctionSocailMsgData data = new FunctionSocailMsgData();
        data.setPhone(this.phone);
        data.setMsg(this.msg);
        data.setWechat(this.wechat);
        data.setQq(this.qq);
        data.setSina(this.sina);
        data.setFacebook(this.facebook);
        data.setTwitter(this.twitter);
        data.setFlickr(this.flickr);
        data.setLinkin(this.Linkin);
        data.setWhats(this.whats);
        data.setLine(this.line);
        data.setInstagram(this.instagram);
        data.setSnapchat(this.snapchat);
        data.setSkype(this.skype);
        data.setGmail(this.gmail);
        data.setOther(this.other);
        return data;
    }
}
