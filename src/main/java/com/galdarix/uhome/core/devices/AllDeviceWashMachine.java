/*
 * Interprets a dual-drum washing machine's raw device reports through a per-type command bean and
 * exposes the results as per-drum state, display values and command calls. The command bean is
 * fetched asynchronously by type id. Until it arrives, alarm reports are ignored and attribute
 * reports only trigger another fetch. With the bean loaded, analysisAttributeData passes each
 * name/value pair through four matchers that set the power, lock, pause, phase, program, timing,
 * tip and detergent flags, then recomputes the device status. Getters and enable checks combine
 * these flags with readiness and power. The exec methods turn the current flags into one key/value
 * order, and they read cmdBean directly, so they need it loaded first.
 */
package com.galdarix.uhome.core.devices;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.core.devices.base.UpcompatDeviceExtend;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceParameterBean;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceWashMachineCmdManager;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceWashMachineCmdResponse;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.updevice.UpCommonCallback;
import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 洗衣机包装类
 */
public class AllDeviceWashMachine extends UpcompatDeviceExtend {
    /**
     * Wash tip message enumeration
     */
    public enum WashTipMessage {
        /**
         * syncUpTipMessage and syncDownTipMessage fall back to this constant for any non-empty
         * notice value other than "3", "4" or "13". It is also the starting value of both drum
         * tips.
         */
        TIP_MESSAGE_NULL,   // 无提示
        TIP_MESSAGE_XDJ,    // 洗衣剂
        TIP_MESSAGE_RSJ,    // 柔顺剂
        TIP_MESSAGE_XDJ_RSJ // 洗衣剂,柔顺剂
    }

    /**
     * Stays null until the command manager's onSuccess callback stores it. Almost every attribute
     * key and value compared below comes from it, so parsing does nothing useful without it.
     */
    private AllDeviceParameterBean cmdBean;         // 命令
    /**
     * Changes only when an attribute matches the configured on or off key together with its value;
     * other attributes leave it as it was.
     */
    private boolean isPower;                        // 洗衣机开关状态 true:开机 false:关机
    private boolean isAlarm;                        // 是否告警
    private boolean isChildLock;                    // 是否童锁 true:有 false:无

    /**
     * Both pause flags are read by execUpPause and execDownPause to decide whether to send a pause
     * or a continue order. They are updated only when the device reports the matching attribute
     * pair.
     */
    private boolean isUpPause;                      // 上筒是否暂停状态 true:暂停状态 false:非暂停状态
    private boolean isDownPause;                    // 下筒是否暂停状态 true:暂停状态 false:非暂停状态

    /**
     * Phase names are looked up from the wash phase maps. They stay null until a phase attribute
     * with a known key arrives.
     */
    private String upWashPhase;                     // 上筒洗涤阶段
    private String downWashPhase;                   // 下筒洗涤阶段
    /**
     * These four raw strings are stored exactly as reported and parsed with Integer.parseInt only
     * in the remaining-time getters. They must be empty or decimal integers; anything else makes
     * parseInt throw NumberFormatException.
     */
    private String upRemainTimeHour;                // 上筒洗涤小时剩余时间
    private String upRemainTimeMinute;              // 上筒洗涤分钟剩余时间
    private String downRemainTimeHour;              // 下筒洗涤小时剩余时间
    private String downRemainTimeMinute;            // 下筒洗涤分钟剩余时间

    /**
     * Both tips start at TIP_MESSAGE_NULL. A tip is replaced only when a non-empty notice value
     * arrives.
     */
    private WashTipMessage upTipMessage = WashTipMessage.TIP_MESSAGE_NULL;      // 上筒提示
    private WashTipMessage downTipMessage = WashTipMessage.TIP_MESSAGE_NULL;    // 下筒提示
    /**
     * Each detergent or softener flag is true when the reported code maps to an entry whose value
     * is "0", and false for any other mapped entry.
     */
    private boolean isXdjUpLess;                    // 上筒洗衣剂是否不足 true:有 false:无
    private boolean isXdjDownLess;                  // 下筒洗衣剂是否不足 true:有 false:无
    private boolean isRsjUpLess;                    // 上筒柔顺剂是否不足 true:有 false:无
    private boolean isRsjDownLess;                  // 下筒柔顺剂是否不足 true:有 false:无
    private boolean isXdjLessShow;                  // 洗衣剂不足是否弹窗
    private boolean isRsjLessShow;                  // 柔顺剂不足是否弹窗

    /**
     * syncUpCycleState and syncDownCycleState clear the order, standby and end flags of their drum
     * on every known phase report, then set the ones the phase calls for. At most one of order,
     * standby or ended can come from a single report's entry.
     */
    private boolean isOrderUp;                      // 上筒 true:当前预约状态 false:无
    private boolean isOrderDown;                    // 下筒 true:当前预约状态 false:无
    private boolean isStandByUp;                    // 上筒 true:当前待机状态 false:无
    private boolean isStandByDown;                  // 下筒 true:当前待机状态 false:无
    private boolean isEndWashUp;                    // 上筒 true:洗涤结束状态 false:非洗涤结束状态
    private boolean isEndWashDown;                  // 下筒 true:洗涤结束状态 false:非洗涤结束状态
    private boolean isEndWash21Up;                  // 上筒洗涤结束 21 true:洗涤结束 21 false:非洗涤结束 21 状态
    private boolean isEndWash21Down;                // 下筒洗涤结束 21 true:洗涤结束 21 false:非洗涤结束 21 状态
    private boolean isEndWash22Up;                  // 上筒洗涤结束 22 true:洗涤结束 22 false:非洗涤结束 22 状态
    private boolean isEndWash22Down;                // 下筒洗涤结束 22 true:洗涤结束 22 false:非洗涤结束 22 状态
    private boolean isEndWash26Up;                  // 上筒洗涤结束 26 true:洗涤结束 26 false:非洗涤结束 26 状态
    private boolean isEndWash26Down;                // 下筒洗涤结束 26 true:洗涤结束 26 false:非洗涤结束 26 状态
    /**
     * Cleared when power goes off and when a drum reaches the standby phase "1". Inside this class
     * it is set true only through its setter, so the code that shows the end-of-wash prompt must
     * mark it.
     */
    private boolean isShowedWashEndUp;               // 上筒洗涤结束提示是否已经显示过 true:已显示过 false:未显示过
    private boolean isShowedWashEndDown;             // 下筒洗涤结束提示是否已经显示过 true:已显示过 false:未显示过

    /**
     * syncUpCurWashProc and syncDownCurWashProc reset these flags to false for every non-empty
     * program report, then copy them from the matching program. An unknown program code therefore
     * leaves both flags false.
     */
    private boolean isDryUpSupport;                  // 上筒当前工作模式是否支持烘干
    private boolean isShakeUpSupport;                // 上筒当前工作模式是否支持抖散
    private boolean isDryDownSupport;                // 下筒当前工作模式是否支持烘干
    private boolean isShakeDownSupport;              // 下筒当前工作模式是否支持抖散

    /**
     * Taken from the device info and used as the key for fetching this machine's command bean.
     */
    private String typeId;
    private Context mContext;

    /**
     * Constructor.
     */
    public AllDeviceWashMachine(Context context, String did, UpDeviceInfo deviceInfo,
                                UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(did, deviceInfo, broker, factory, scheduler);
        // mContext and typeId must be assigned before reFetchCmds, because it passes both to the
        // command manager.
        mContext = context;
        typeId = deviceInfo.typeId();
        // The field has no initializer, so at this point the check succeeds and a fetch starts. If
        // the user is not logged in, the fetch returns early, and later attribute reports retry
        // it.
        if(cmdBean == null){
            reFetchCmds();
        }
    }

    /**
     * 获取设备命令
     */
    public AllDeviceParameterBean getCmdBean() {
        return cmdBean;
    }

    /**
     * 获取当前设备开关状态
     */
    public boolean isPower() {
        return isPower;
    }

    /**
     * 获取上筒洗涤结束提示是否已经显示过
     */
    public boolean isShowedWashEndUp() {
        return isShowedWashEndUp;
    }

    /**
     * 设置上筒洗涤结束提示是否已经显示过
     */
    public void setShowedWashEndUp(boolean showedWashEndUp) {
        isShowedWashEndUp = showedWashEndUp;
    }

    /**
     * 获取下筒洗涤结束提示是否已经显示过
     */
    public boolean isShowedWashEndDown() {
        return isShowedWashEndDown;
    }

    /**
     * 设置下筒洗涤结束提示是否已经显示过
     */
    public void setShowedWashEndDown(boolean showedWashEndDown) {
        isShowedWashEndDown = showedWashEndDown;
    }

    /**
     * 设置当前设备开关状态
     *
     * @param power true:开机 false:关机
     */
    public void setPower(boolean power) {
        // Every power change is logged, including repeated reports of the same state.
        Log.logger().debug("当前开关状态：" + power);
        isPower = power;
    }

    /**
     * 获取当前设备是否告警
     */
    public boolean isAlarm() {
        return isAlarm;
    }

    /**
     * 设置当前设备告警状态
     *
     * @param alarm true:告警  false:未告警
     */
    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    /**
     * 获取当前设备是否已上锁
     */
    public boolean isChildLock() {
        return isChildLock;
    }

    /**
     * 设置当前设备已上锁状态
     *
     * @param childLock true:已上锁 false:未上锁
     */
    public void setChildLock(boolean childLock) {
        isChildLock = childLock;
    }

    /**
     * 获取上筒是否是暂停状态
     */
    public boolean isUpPause() {
        return isUpPause;
    }

    /**
     * 设置上筒暂停状态
     *
     * @param upPause true:暂停状态  false:非暂停状态
     */
    public void setUpPause(boolean upPause) {
        isUpPause = upPause;
    }

    /**
     * 获取下筒是否是暂停状态
     */
    public boolean isDownPause() {
        return isDownPause;
    }

    /**
     * 设置下筒暂停状态
     *
     * @param downPause true:暂停状态  false:非暂停状态
     */
    public void setDownPause(boolean downPause) {
        isDownPause = downPause;
    }

    /**
     * 获取洗衣机上筒洗涤阶段
     */
    public String getUpWashPhase() {
        Log.logger().debug("deviceId = {}, 上筒洗涤阶段：{}", deviceId(), upWashPhase);
        // Returns the placeholder "- -" while offline or powered off, so a stale phase name is not
        // shown. When ready and powered but no phase has been parsed yet, upWashPhase is still
        // null and null is returned.
        return isReady() && isPower ? upWashPhase : "- -";
    }

    /**
     * 获取洗衣机上筒当前待机状态
     */
    public boolean isStandByUp() {
        return isStandByUp;
    }

    /**
     * 设置洗衣机上筒洗涤待机状态
     */
    public void setStandByUp(boolean standByUp) {
        isStandByUp = standByUp;
    }

    /**
     * 获取洗衣机下筒当前待机状态
     */
    public boolean isStandByDown() {
        return isStandByDown;
    }

    /**
     * 设置洗衣机下筒洗涤待机状态
     */
    public void setStandByDown(boolean standByDown) {
        isStandByDown = standByDown;
    }

    /**
     * 获取洗衣机上筒洗涤结束状态
     */
    public boolean isEndWashUp() {
        return isEndWashUp;
    }

    /**
     * 设置上筒洗涤结束状态
     */
    public void setEndWashUp(boolean endWashUp) {
        isEndWashUp = endWashUp;
    }

    /**
     * 获取洗衣机下筒洗涤结束状态
     */
    public boolean isEndWashDown() {
        return isEndWashDown;
    }

    /**
     * 设置下筒洗涤结束状态
     */
    public void setEndWashDown(boolean endWashDown) {
        isEndWashDown = endWashDown;
    }

    /**
     * 获取上筒是否是预约设置状态
     */
    public boolean isOrderUp() {
        return isOrderUp;
    }

    /**
     * 设置上筒预约状态
     */
    public void setOrderUp(boolean isOrderUp) {
        this.isOrderUp = isOrderUp;
    }

    /**
     * 获取下筒是否是预约设置状态
     */
    public boolean isOrderDown() {
        return isOrderDown;
    }

    /**
     * 设置下筒预约状态
     */
    public void setOrderDown(boolean isOrderDown) {
        this.isOrderDown = isOrderDown;
    }

    /**
     * 获取洗衣机下筒洗涤阶段
     */
    public String getDownWashPhase() {
        Log.logger().debug("deviceId = {}, 下筒洗涤阶段：{}", deviceId(), downWashPhase);
        return isReady() && isPower ? downWashPhase : "- -";
    }

    /**
     * 获取上筒剩余时间
     */
    public String getUpRemainTime() {
        // Hour and minute strings are combined into whole minutes. For example, hour "1" and
        // minute "25" give 1*60+25 = 85, and "85" is returned; an empty part counts as 0.
        int upRemainTimeHours = TextUtils.isEmpty(upRemainTimeHour) ? 0 : Integer.parseInt(upRemainTimeHour);
        int upRemainTimeMin = TextUtils.isEmpty(upRemainTimeMinute) ? 0 : Integer.parseInt(upRemainTimeMinute);
        int upTotalMinute = (upRemainTimeHours * 60) + upRemainTimeMin;
        Log.logger().debug("deviceId = {}, 上筒剩余时间：{}", deviceId(), upTotalMinute);
        // An empty string is returned when offline, powered off, in standby, after the wash ends,
        // or when the total is 0. So a drum with hour "0" and minute "0" shows no time rather than
        // "0".
        return isReady() && isPower && !isStandByUp && !isEndWashUp && upTotalMinute != 0 ? String.valueOf(upTotalMinute) : "";
    }

    /**
     * 获取下筒剩余时间
     */
    public String getDownRemainTime() {
        // Same calculation as the upper drum, using the lower drum's strings and its own standby
        // and end flags.
        int downRemainTimeHours = TextUtils.isEmpty(downRemainTimeHour) ? 0 : Integer.parseInt(downRemainTimeHour);
        int downRemainTimeMin = TextUtils.isEmpty(downRemainTimeMinute) ? 0 : Integer.parseInt(downRemainTimeMinute);
        int downTotalMinute = (downRemainTimeHours * 60) + downRemainTimeMin;
        Log.logger().debug("deviceId = {}, 下筒剩余时间：", deviceId(), downTotalMinute);
        return isReady() && isPower && !isStandByDown && !isEndWashDown && downTotalMinute != 0 ? String.valueOf(downTotalMinute) : "";
    }

    /**
     * 设置上筒洗衣机洗涤剩余时间——小时
     */
    public void setUpRemainTimeHour(String hour) {
        upRemainTimeHour = hour;
    }

    /**
     * 设置上筒洗衣机洗涤剩余时间——分钟
     */
    public void setUpRemainTimeMinute(String minute) {
        upRemainTimeMinute = minute;
    }

    /**
     * 设置下筒洗衣机洗涤剩余时间——小时
     */
    public void setDownRemainTimeHour(String hour) {
        downRemainTimeHour = hour;
    }

    /**
     * 设置下筒洗衣机洗涤剩余时间——分钟
     */
    public void setDownRemainTimeMinute(String minute) {
        downRemainTimeMinute = minute;
    }

    /**
     * 获得洗衣机上筒提示类型
     */
    public WashTipMessage getUpTipMessage() {
        return upTipMessage;
    }

    /**
     * 获得洗衣机下筒提示类型
     */
    public WashTipMessage getDownTipMessage() {
        return downTipMessage;
    }

    /**
     * 获取上筒洗衣剂是否不足
     */
    public boolean isXdjUpLess() {
        return isXdjUpLess;
    }

    /**
     * 设置上筒洗衣剂不足
     */
    public void setXdjUpLess(boolean xdjUpLess) {
        isXdjUpLess = xdjUpLess;
    }

    /**
     * 获取下筒洗衣剂是否不足
     */
    public boolean isXdjDownLess() {
        return isXdjDownLess;
    }

    /**
     * 设置下筒洗衣剂不足
     */
    public void setXdjDownLess(boolean xdjDownLess) {
        isXdjDownLess = xdjDownLess;
    }

    /**
     * 获取上筒柔顺剂是否不足
     */
    public boolean isRsjUpLess() {
        return isRsjUpLess;
    }

    /**
     * 设置上筒柔顺剂不足
     */
    public void setRsjUpLess(boolean rsjUpLess) {
        isRsjUpLess = rsjUpLess;
    }

    /**
     * 获取下筒柔顺剂是否不足
     */
    public boolean isRsjDownLess() {
        return isRsjDownLess;
    }

    /**
     * 设置下筒柔顺剂不足
     */
    public void setRsjDownLess(boolean rsjDownLess) {
        isRsjDownLess = rsjDownLess;
    }

    /**
     * 获取洗衣剂不足是否弹窗
     */
    public boolean isXdjLessShow() {
        return isXdjLessShow;
    }

    /**
     * 设置洗衣剂不足是否弹窗
     */
    public void setXdjLessShow(boolean xdjLessShow) {
        isXdjLessShow = xdjLessShow;
    }

    /**
     * 获取柔顺剂不足是否弹窗
     */
    public boolean isRsjLessShow() {
        return isRsjLessShow;
    }

    /**
     * 设置柔顺剂不足是否弹窗
     */
    public void setRsjLessShow(boolean rsjLessShow) {
        isRsjLessShow = rsjLessShow;
    }

    /**
     * 获取洗衣机是否支持洗涤剂信息显示
     */
    public boolean isDetergent() {
        // Returns false until the command bean is loaded, so detergent information stays hidden
        // before the fetch succeeds.
        return cmdBean != null && cmdBean.isDetergent();
    }

    /**
     * 获取结束状态数据
     */
    public ArrayList<String> getEndStateList() {
        // Before the command bean loads, a new empty list is returned on each call. After that,
        // whatever list the bean holds is returned.
        return cmdBean != null ? cmdBean.getEndState() : new ArrayList<String>();
    }

    /**
     * 获取上筒洗涤阶段 洗涤结束 26
     */
    public boolean isEndWash26Up() {
        return isEndWash26Up;
    }

    /**
     * 设置上筒洗涤阶段 洗涤结束 26
     */
    public void setEndWash26Up(boolean endWash26Up) {
        isEndWash26Up = endWash26Up;
    }

    /**
     * 获取上筒洗涤阶段 烘干结束 21
     */
    public boolean isEndWash21Up() {
        return isEndWash21Up;
    }

    /**
     * 设置上筒洗涤阶段 烘干结束 21
     */
    public void setEndWash21Up(boolean endWash21Up) {
        isEndWash21Up = endWash21Up;
    }

    /**
     * 获取下筒洗涤阶段 烘干结束 21
     */
    public boolean isEndWash21Down() {
        return isEndWash21Down;
    }

    /**
     * 设置下筒洗涤阶段 烘干结束 21
     */
    public void setEndWash21Down(boolean endWash21Down) {
        isEndWash21Down = endWash21Down;
    }

    /**
     * 获取上筒洗涤阶段 抖散结束 22
     */
    public boolean isEndWash22Up() {
        return isEndWash22Up;
    }

    /**
     * 设置上筒洗涤阶段 抖散结束 22
     */
    public void setEndWash22Up(boolean endWash22Up) {
        isEndWash22Up = endWash22Up;
    }

    /**
     * 获取下筒洗涤阶段 抖散结束 22
     */
    public boolean isEndWash22Down() {
        return isEndWash22Down;
    }

    /**
     * 设置下筒洗涤阶段 抖散结束 22
     */
    public void setEndWash22Down(boolean endWash22Down) {
        isEndWash22Down = endWash22Down;
    }

    /**
     * 获取下筒洗涤阶段 洗涤结束 26
     */
    public boolean isEndWash26Down() {
        return isEndWash26Down;
    }

    /**
     * 设置下筒洗涤阶段 洗涤结束 26
     */
    public void setEndWash26Down(boolean endWash26Down) {
        isEndWash26Down = endWash26Down;
    }

    /**
     * 获取上筒当前工作模式是否支持烘干 30
     */
    public boolean isDryUpSupport() {
        return isDryUpSupport;
    }

    /**
     * 获取上筒当前工作模式是否支持抖散 31
     */
    public boolean isShakeUpSupport() {
        return isShakeUpSupport;
    }

    /**
     * 获取上筒当前工作模式是否支持立即结束 33
     */
    public boolean isEndNowUpSupport() {
        // Unlike drying and fluffing, immediate-end support comes straight from the command bean
        // and not from the current program. It therefore does not change with program reports.
        return cmdBean != null && cmdBean.isEndNowUpSupport();
    }

    /**
     * 获取下筒当前工作模式是否支持烘干 30
     */
    public boolean isDryDownSupport() {
        return isDryDownSupport;
    }

    /**
     * 获取下筒当前工作模式是否支持抖散 31
     */
    public boolean isShakeDownSupport() {
        return isShakeDownSupport;
    }

    /**
     * 获取下筒当前工作模式是否支持立即结束 33
     */
    public boolean isEndNowDownSupport() {
        return cmdBean != null && cmdBean.isEndNowDownSupport();
    }

    /**
     * 设置上筒当前工作模式是否支持烘干
     */
    public void setDryUpSupport(boolean dryUpSupport) {
        isDryUpSupport = dryUpSupport;
    }

    /**
     * 设置上筒当前工作模式是否支持抖散
     */
    public void setShakeUpSupport(boolean shakeUpSupport) {
        isShakeUpSupport = shakeUpSupport;
    }

    /**
     * 设置下筒当前工作模式是否支持烘干
     */
    public void setDryDownSupport(boolean dryDownSupport) {
        isDryDownSupport = dryDownSupport;
    }

    /**
     * 设置下筒当前工作模式是否支持抖散
     */
    public void setShakeDownSupport(boolean shakeDownSupport) {
        isShakeDownSupport = shakeDownSupport;
    }

    /**
     * 获取左右筒标识
     */
    public String getUpBucketName() {
        // Both bucket-name getters return an empty string until the command bean is loaded.
        return cmdBean != null ? cmdBean.getUpBucketName() : "";
    }

    /**
     * 获取左右筒标识
     */
    public String getDownBucketName() {
        return cmdBean != null ? cmdBean.getDownBucketName() : "";
    }

    /**
     * 重新获取命令
     */
    private void reFetchCmds(){
        try {
            // The login flag defaults to false when the preference is missing. No request is made
            // without it, and cmdBean stays null.
            boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
            if(!isLogin){
                Log.logger().debug("未登陆，无法请求cmd");
                return;
            }
            // The request is asynchronous, so cmdBean is still null when this method returns.
            // Attribute reports arriving meanwhile go through analysisAttributeData's refetch
            // branch.
            AllDeviceWashMachineCmdManager.getInstance().getCommandsByTypeId(mContext, typeId, new AllDeviceWashMachineCmdManager.CmdPullCallback() {
                @Override
                public void onSuccess(AllDeviceParameterBean cmdBean) {
                    // The callback parameter shadows the field, so the outer instance is named
                    // explicitly. After storing the bean, the device-change callback lets
                    // listeners read values that depend on it.
                    AllDeviceWashMachine.this.cmdBean = cmdBean;
                    invokeDeviceChangeCallback();
                }

                @Override
                public void onError() {
                    // On failure only a log line is written. cmdBean stays null, so the next
                    // attribute report starts another fetch.
                    Log.logger().debug("命令请求失败");
                }
            });
        } catch (Exception e) {
            // Any exception thrown while reading the preference or starting the request is caught
            // and logged, leaving cmdBean null.
            e.printStackTrace();
            Log.logger().debug(e.getMessage());
        }
    }

    /**
     * 分析告警数据.
     */
    @Override
    public void analysisAlarmData(List<UpDeviceCaution> cautions) {
        // Without cautions or a command bean, nothing changes: the alarm flag, the alarm list and
        // the status keep their previous values.
        if(cautions==null || cmdBean==null){
            return;
        }
        // The inherited description list is rebuilt on every report, so it reflects only the
        // cautions in this call.
        alarmEnumList.clear();
        // Cautions are processed in order. The one whose name equals the configured cancel name
        // (ignoring case) clears the alarm and stops the loop, but descriptions already added
        // before it stay in the list. For example, [E1, cancel] ends with the alarm false and E1's
        // description in the list. An empty list leaves the alarm flag unchanged.
        for (UpDeviceCaution caution : cautions) {
            if (caution.name().equalsIgnoreCase(cmdBean.getAlarmCancel())) {
                setAlarm(false);    // 告警结束
                break;
            } else {
                setAlarm(true);     // 进入告警
                // An unknown code adds an empty string, so the list always grows by one for each
                // caution before a cancel.
                alarmEnumList.add(getAlarmDescriptionByCode(caution.name()));
            }
        }
        // Status is recomputed so ALARM is entered or left right after the flag changes.
        analysisDeviceStatus();
    }

    /**
     * 通过Code 获取告警实际内容
     */
    private String getAlarmDescriptionByCode(String code){
        // The match is case-sensitive and exact, unlike the case-insensitive cancel check. The
        // first entry with the code wins, and an empty string is returned when the list is null or
        // has no such code. This is called only after analysisAlarmData has checked cmdBean.
        List<AllDeviceWashMachineCmdResponse.AlarmBean> list = cmdBean.getAlarmList();
        if(list!=null){
            for (AllDeviceWashMachineCmdResponse.AlarmBean alarmBean : list){
                if (TextUtils.equals(alarmBean.getCode(), code)){
                    return alarmBean.getDescription();
                }
            }
        }
        return "";
    }

    /**
     * 分析属性数据.
     * Analysis data.
     */
    @Override
    public void analysisAttributeData(List<UpDeviceAttribute> attributes) {
        // Without a command bean, a fetch is started and the whole batch is dropped. Values in it
        // are not parsed later from this call.
        if (cmdBean == null){
            reFetchCmds();
            return;
        }
        if(attributes == null){
            return;
        }
        for (UpDeviceAttribute attribute : attributes) {
            String name = attribute.name();
            String value = attribute.value();
            // An on or off match needs both the configured key and its exact value. A power key
            // reported with any other value changes nothing.
            if (TextUtils.equals(name, cmdBean.getOnStatusKey())
                    && TextUtils.equals(value, cmdBean.getOnStatusValue())){
                setPower(true);
            } else if (TextUtils.equals(name, cmdBean.getOffStatusKey())
                    && TextUtils.equals(value, cmdBean.getOffStatusValue())){
                setPower(false);
                // Power-off clears both shown-prompt flags, so the end-of-wash prompt can appear
                // again in the next cycle.
                setShowedWashEndUp(false);
                setShowedWashEndDown(false);
            }
            // Every attribute goes through all four matchers. Each matcher compares the name
            // against its own keys, so a name configured in more than one role is applied by each
            // of them.
            analysisAttributeDataExtendsFour(name, value);
            analysisAttributeDataExtendsThree(name, value);
            analysisAttributeDataExtendsTwo(name, value);
            analysisAttributeDataExtends(name, value);
        }
        // The status is recomputed once per batch, after all attributes are applied.
        analysisDeviceStatus();
    }

    private void analysisAttributeDataExtendsFour(String name, String value) {
        // The lock flag changes only on an exact key and value match; a lock key with any other
        // value leaves it as it was.
        if(TextUtils.equals(name, cmdBean.getChildLockOn())
                && TextUtils.equals(value, cmdBean.getChildLockOnValue())){
            setChildLock(true);
        } else if (TextUtils.equals(name, cmdBean.getChildLockOff())
                && TextUtils.equals(value, cmdBean.getChildLockOffValue())){
            setChildLock(false);
        }
    }

    private void analysisAttributeDataExtendsThree(String name, String value) {
        // This is an else-if chain, so only the first configured key equal to the name is handled.
        // Each sync helper returns early on an empty value.
        if (TextUtils.equals(name, cmdBean.getWashPhaseUp())){
            syncUpCycleState(value);
        } else if(TextUtils.equals(name, cmdBean.getWashPhaseDown())){
            syncDownCycleState(value);
        } else if (TextUtils.equals(name, cmdBean.getCurrentProcUp())){
            syncUpCurWashProc(value);
        } else if(TextUtils.equals(name, cmdBean.getCurrentProcDown())){
            syncDownCurWashProc(value);
        } else if(TextUtils.equals(name, cmdBean.getXdjUp())){
            syncXdjUpDown(value, true);
        } else if(TextUtils.equals(name, cmdBean.getXdjDown())){
            syncXdjUpDown(value, false);
        } else if(TextUtils.equals(name, cmdBean.getRsjUp())){
            syncRsjUpDown(value, true);
        } else if(TextUtils.equals(name, cmdBean.getRsjDown())){
            syncRsjUpDown(value, false);
        }
    }

    private void analysisAttributeDataExtendsTwo(String name, String value) {
        // Time parts are stored unparsed; conversion and the visibility rules happen in
        // getUpRemainTime and getDownRemainTime.
        if (TextUtils.equals(name, cmdBean.getWashTimeHourUp())){
            setUpRemainTimeHour(value);
        } else if (TextUtils.equals(name, cmdBean.getWashTimeMinUp())){
            setUpRemainTimeMinute(value);
        } else if (TextUtils.equals(name, cmdBean.getWashTimeHourDown())){
            setDownRemainTimeHour(value);
        } else if (TextUtils.equals(name, cmdBean.getWashTimeMinDown())){
            setDownRemainTimeMinute(value);
        } else if (TextUtils.equals(name, cmdBean.getNoticeUp())){
            syncUpTipMessage(value);
        } else if (TextUtils.equals(name, cmdBean.getNoticeDown())){
            syncDownTipMessage(value);
        }
    }

    private void analysisAttributeDataExtends(String name, String value) {
        // A pause or continue key reported with a value other than the configured one leaves the
        // pause flag unchanged.
        if (TextUtils.equals(name, cmdBean.getPauseUp())
                && TextUtils.equals(value, cmdBean.getPauseUpValue())){
            // 上筒 暂停
            setUpPause(true);
        } else if (TextUtils.equals(name, cmdBean.getPauseDown())
                && TextUtils.equals(value, cmdBean.getPauseDownValue())){
            // 下筒 暂停
            setDownPause(true);
        } else if (TextUtils.equals(name, cmdBean.getContinueUp())
                && TextUtils.equals(value, cmdBean.getContinueUpValue())){
            // 上筒 继续
            setUpPause(false);
        } else if (TextUtils.equals(name, cmdBean.getContinueDown())
                && TextUtils.equals(value, cmdBean.getContinueDownValue())){
            // 下筒 继续
            setDownPause(false);
        }
    }

    /**
     * 分析设备状态.
     * Analysis device status.
     */
    @Override
    public void analysisDeviceStatus() {
        // The checks run in priority order: offline, then alarm, then running, then standby. For
        // example, a ready device that is both alarmed and powered reports ALARM.
        if (!isReady()) {
            setDeviceStatus(UpDeviceStatus.OFFLINE);
        } else if (isAlarm()) {
            setDeviceStatus(UpDeviceStatus.ALARM);
        } else if (isPower()) {
            setDeviceStatus(UpDeviceStatus.RUNNING);
        } else {
            setDeviceStatus(UpDeviceStatus.STANDBY);
        }
    }

    /**
     * Gets device status
     */
    @Override
    public UpDeviceStatus getDeviceStatus() {
        // The status is recomputed from the current flags before it is returned, so it follows
        // readiness changes even when no new report has been analysed.
        if (!isReady()) {
            setDeviceStatus(UpDeviceStatus.OFFLINE);
        } else if (isAlarm()) {
            setDeviceStatus(UpDeviceStatus.ALARM);
        } else if (isPower()) {
            setDeviceStatus(UpDeviceStatus.RUNNING);
        } else {
            setDeviceStatus(UpDeviceStatus.STANDBY);
        }
        return super.getDeviceStatus();
    }

    /**
     * Disarm current alarm.
     */
    @Override
    public void disarmCurrentAlarm() {
    }

    /**
     * Query device alarms.
     */
    @Override
    public void queryDeviceAlarms() {
    }

    /**
     * Query device attributes.
     */
    @Override
    public void queryDeviceAttributes() {
    }

    /**
     * 上筒提示
     */
    public List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> getWashEndTipsUpList() {
        // The result is built fresh on each call from the command bean's tip list, in that list's
        // order. Each entry is checked against the three support flags.
        List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> list = new ArrayList<>();
        Log.logger().debug("上筒是否支持程序：isDryUpSupport() = " + isDryUpSupport());
        Log.logger().debug("上筒是否支持程序：isShakeUpSupport() = " + isShakeUpSupport());
        Log.logger().debug("上筒是否支持程序：isEndNowUpSupport() = " + isEndNowUpSupport());
        // cmdBean is dereferenced here without a null check, so this must only be called after the
        // command bean has loaded.
        List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> list2 = cmdBean.getWashEndTipsUpList();
        for (AllDeviceWashMachineCmdResponse.ValueBeanExtend bean : list2) {
            // For example, if the current program supports drying but not fluffing, immediate end
            // is supported, and the tip list holds numbers 30, 31 and 33, the result is two copies
            // named 烘干 and 立即结束.
            if (isDryUpSupport() && TextUtils.equals(bean.getNumber(), "30")) {
                // 烘干 30 程序
                list.add(generateValueExtendBean(bean, "烘干"));
            }
            if (isShakeUpSupport() && TextUtils.equals(bean.getNumber(), "31")) {
                // 抖散 31 程序
                list.add(generateValueExtendBean(bean, "抖散"));
            }
            if (isEndNowUpSupport() && TextUtils.equals(bean.getNumber(), "33")) {
                // 立即结束 33
                list.add(generateValueExtendBean(bean, "立即结束"));
            }
        }
        return list;
    }

    /**
     * 下筒提示
     */
    public List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> getWashEndTipsDownList() {
        List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> list = new ArrayList<>();
        Log.logger().debug("下筒是否支持程序：isDryDownSupport() = " + isDryDownSupport());
        Log.logger().debug("下筒是否支持程序：isShakeDownSupport() = " + isShakeDownSupport());
        Log.logger().debug("下筒是否支持程序：isEndNowDownSupport() = " + isEndNowDownSupport());
        // Same filtering as the upper list, using the lower drum's program flags and the lower
        // immediate-end flag; it also needs a loaded command bean.
        List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> list2 = cmdBean.getWashEndTipsDownList();
        for (AllDeviceWashMachineCmdResponse.ValueBeanExtend bean : list2) {
            if (isDryDownSupport() && TextUtils.equals(bean.getNumber(), "30")) {
                // 烘干 30 程序
                list.add(generateValueExtendBean(bean, "烘干"));
            }
            if (isShakeDownSupport() && TextUtils.equals(bean.getNumber(), "31")) {
                // 抖散 31 程序
                list.add(generateValueExtendBean(bean, "抖散"));
            }
            if (isEndNowDownSupport() && TextUtils.equals(bean.getNumber(), "33")) {
                // 立即结束 33
                list.add(generateValueExtendBean(bean, "立即结束"));
            }
        }
        return list;
    }

    private AllDeviceWashMachineCmdResponse.ValueBeanExtend generateValueExtendBean(
            AllDeviceWashMachineCmdResponse.ValueBeanExtend bean1, String str) {
        // A new bean is built instead of renaming bean1, so the command bean's own entries keep
        // their names across calls. Only code, value and number are carried over.
        AllDeviceWashMachineCmdResponse.ValueBeanExtend bean2 = new AllDeviceWashMachineCmdResponse.ValueBeanExtend();
        bean2.setCode(bean1.getCode());
        bean2.setValue(bean1.getValue());
        bean2.setNumber(bean1.getNumber());
        bean2.setName(str);
        return bean2;
    }

    private void syncUpCurWashProc(String value) {
        // An empty value leaves the previous support flags untouched. Any other value first resets
        // them, so a code not found in the map, or a null map, ends with both flags false.
        if (TextUtils.isEmpty(value)) return;
        setDryUpSupport(false);
        setShakeUpSupport(false);
        HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> map = cmdBean.getProgramsUpMap();
        if(map == null){
            return;
        }
        // Every entry is scanned. If several programs share the reported code, the last one
        // visited in HashMap iteration order decides the flags.
        for (String key : map.keySet()) {
            AllDeviceWashMachineCmdResponse.ProgrammesBean pb = map.get(key);
            if (TextUtils.equals(pb.getCode(), value)) {
                Log.logger().debug("上筒 当前洗涤程序：" + pb.getName() + ", code=" + pb.getCode());
                setDryUpSupport(pb.isSupportDry());         // 烘干
                setShakeUpSupport(pb.isSupportDisperse());  // 抖散
                Log.logger().debug("上筒是否支持：烘干：" + pb.isSupportDry() + ", 抖散：" + pb.isSupportDisperse());
            }
        }
    }

    private void syncDownCurWashProc(String value) {
        // Same reset-then-match rules as the upper drum, applied to the lower drum's program map.
        if (TextUtils.isEmpty(value)) return;
        setDryDownSupport(false);
        setShakeDownSupport(false);
        HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> map = cmdBean.getProgramsDownMap();
        if(map == null){
            return;
        }
        for (String key : map.keySet()) {
            AllDeviceWashMachineCmdResponse.ProgrammesBean pb = map.get(key);
            if (TextUtils.equals(pb.getCode(), value)) {
                Log.logger().debug("下筒 当前洗涤程序：" + pb.getName() + ", code=" + pb.getCode());
                setDryDownSupport(pb.isSupportDry());         // 烘干
                setShakeDownSupport(pb.isSupportDisperse());  // 抖散
                Log.logger().debug("下筒，烘干：" + pb.isSupportDry() + ", 抖散：" + pb.isSupportDisperse());
            }
        }
    }

    /**
     * 上筒洗涤阶段
     */
    private void syncUpCycleState(String value) {
        // The reported value is used as a key into the phase map. An empty or unknown key returns
        // before any flag is reset, so the previous phase state stays.
        if (TextUtils.isEmpty(value)) return;
        HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> map = cmdBean.getWashPhaseUpMap();
        if (map.get(value) == null) return;
        upWashPhase = map.get(value).getName();
        Log.logger().debug("deviceId = {}, 当前 上，大桶洗涤状态: {}, code = {}", deviceId(), upWashPhase, value);
        // All drum flags are cleared before the loop, so only the current phase sets any of them.
        // A phase outside "1", "2", "21", "22" and "26" leaves them all false.
        setStandByUp(false);    // 待机状态
        setEndWashUp(false);    // 洗涤结束
        setOrderUp(false);      // 预约状态

        setEndWash21Up(false);
        setEndWash22Up(false);
        setEndWash26Up(false);
        for (String key : map.keySet()) {
            AllDeviceWashMachineCmdResponse.ValueBean bean = map.get(key);
            // Entries are matched by the code of the reported entry, so every entry sharing that
            // code applies its value. For example, an entry with value "26" sets both the general
            // ended flag and the 26 flag.
            if (TextUtils.equals(map.get(value).getCode(), bean.getCode())) {
                if (TextUtils.equals(bean.getValue(), "1")) {
                    setStandByUp(true);  // 待机状态
                    // Reaching standby clears the shown-prompt flag, so the end-of-wash prompt can
                    // appear again once this drum finishes its next wash.
                    setShowedWashEndUp(false);
                } else if (TextUtils.equals(bean.getValue(), "21")) {
                    setEndWashUp(true);  // 洗涤结束
                    setEndWash21Up(true);
                    Log.logger().debug("上筒洗涤阶段，烘干结束21");
                } else if (TextUtils.equals(bean.getValue(), "22")) {
                    setEndWashUp(true);  // 洗涤结束
                    setEndWash22Up(true);
                    Log.logger().debug("上筒洗涤阶段，抖散结束22");
                } else if (TextUtils.equals(bean.getValue(), "26")) {
                    setEndWashUp(true);  // 洗涤结束
                    setEndWash26Up(true);
                    Log.logger().debug("上筒洗涤阶段，洗涤结束26");
                } else if (TextUtils.equals(bean.getValue(), "2")) {
                    setOrderUp(true);      // 预约状态
                }
            }
        }
    }

    /**
     * 下筒洗涤阶段
     */
    private void syncDownCycleState(String value) {
        // Same lookup, reset and matching rules as the upper drum, applied to the lower drum's
        // phase map and flags.
        if (TextUtils.isEmpty(value)) return;
        HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> map = cmdBean.getWashPhaseDownMap();
        if (map.get(value) == null) return;
        downWashPhase = map.get(value).getName();
        Log.logger().debug("deviceId = {}, 当前下/小筒洗涤状态：{}, code = {} ", deviceId(), downWashPhase, value);
        setStandByDown(false);
        setEndWashDown(false);
        setOrderDown(false);

        setEndWash21Down(false);
        setEndWash22Down(false);
        setEndWash26Down(false);
        for (String key : map.keySet()) {
            AllDeviceWashMachineCmdResponse.ValueBean bean = map.get(key);
            if (TextUtils.equals(map.get(value).getCode(), bean.getCode())) {
                if (TextUtils.equals(bean.getValue(), "1")) {
                    setStandByDown(true);
                    setShowedWashEndDown(false);
                } else if (TextUtils.equals(bean.getValue(), "21")) {
                    setEndWashDown(true);
                    setEndWash21Down(true);
                } else if (TextUtils.equals(bean.getValue(), "22")) {
                    setEndWashDown(true);
                    setEndWash22Down(true);
                } else if (TextUtils.equals(bean.getValue(), "26")) {
                    setEndWashDown(true);
                    setEndWash26Down(true);
                } else if (TextUtils.equals(bean.getValue(), "2")) {
                    setOrderDown(true);
                }
            }
        }
    }

    /**
     * 上筒提示
     */
    private void syncUpTipMessage(String value) {
        // "3" maps to detergent, "4" to softener, "13" to both, and any other non-empty value to
        // no tip. An empty value keeps the previous tip.
        if (TextUtils.isEmpty(value)) return;
        if (TextUtils.equals(value, "3")) {
            upTipMessage = WashTipMessage.TIP_MESSAGE_XDJ;
        } else if (TextUtils.equals(value, "4")) {
            upTipMessage = WashTipMessage.TIP_MESSAGE_RSJ;
        } else if (TextUtils.equals(value, "13")) {
            upTipMessage = WashTipMessage.TIP_MESSAGE_XDJ_RSJ;
        } else {
            upTipMessage = WashTipMessage.TIP_MESSAGE_NULL;
        }
    }

    /**
     * 下筒提示
     */
    private void syncDownTipMessage(String value) {
        // Uses the same value-to-tip mapping as the upper drum.
        if (TextUtils.isEmpty(value)) return;
        if (TextUtils.equals(value, "3")) {
            downTipMessage = WashTipMessage.TIP_MESSAGE_XDJ;
        } else if (TextUtils.equals(value, "4")) {
            downTipMessage = WashTipMessage.TIP_MESSAGE_RSJ;
        } else if (TextUtils.equals(value, "13")) {
            downTipMessage = WashTipMessage.TIP_MESSAGE_XDJ_RSJ;
        } else {
            downTipMessage = WashTipMessage.TIP_MESSAGE_NULL;
        }
    }

    /**
     * isUpDown true selects the upper drum's map and flag, false the lower one's. An empty or
     * unknown code leaves the flag unchanged.
     */
    private void syncXdjUpDown(String value, boolean isUpDown) {
        if (TextUtils.isEmpty(value)) return;
        HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> map = isUpDown ? cmdBean.getXdjUpMap() : cmdBean.getXdjDownMap();
        if (map.get(value) == null) return;
        String xdjValue = map.get(value).getValue();
        if (isUpDown) {
            setXdjUpLess(TextUtils.equals(xdjValue, "0"));
        } else {
            setXdjDownLess(TextUtils.equals(xdjValue, "0"));
        }
    }

    /**
     * Same rules as the detergent helper: a mapped value of "0" marks the softener as low, and any
     * other mapped value clears it.
     */
    private void syncRsjUpDown(String value, boolean isUpDown) {
        if (TextUtils.isEmpty(value)) return;
        HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> map = isUpDown ? cmdBean.getRsjUpMap() : cmdBean.getRsjDownMap();
        if (map.get(value) == null) return;
        String rsjValue = map.get(value).getValue();
        if (isUpDown) {
            setRsjUpLess(TextUtils.equals(rsjValue, "0"));
        } else {
            setRsjDownLess(TextUtils.equals(rsjValue, "0"));
        }
    }

    /**
     * 电源操作是否可用
     * 在线、正常工作时为可用
     */
    public boolean isPowerEnable() {
        // True only when the device is online and the power flag is on; both pause checks build on
        // it.
        return isReady() && isPower();
    }

    /**
     * 暂停&开始 上筒是否可用
     * 在线、正常工作时为可用
     */
    public boolean isPauseUpEnable() {
        // Pausing also requires that the drum is not in standby, ended or order state, and that
        // the child lock is off.
        return isPowerEnable() && !isStandByUp && !isEndWashUp && !isChildLock && !isOrderUp;
    }

    /**
     * 暂停&开始 下筒是否可用
     * 在线、正常工作时为可用
     */
    public boolean isPauseDownEnable() {
        return isPowerEnable() && !isStandByDown && !isEndWashDown && !isChildLock && !isOrderDown;
    }

    /**
     * 调用设备电源操作
     */
    public void execPower(final UpCommonCallback<String> callback) {
        // Only power-off is sent. When the power flag is already off, the method just logs, and
        // the callback is not called in that branch.
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        if (isPower) {
            orderMap.put(cmdBean.getOffStatusKey(), cmdBean.getOffStatusValue());
            execDeviceOperation(null, orderMap, callback);
        } else {
            Log.logger().debug("isPower = {}, 尝试执行开机, return, 只能关机 不能开机", isPower());
        }
    }

    /**
     * 调用设备上筒暂停/开始操作
     */
    public void execUpPause(final UpCommonCallback<String> callback) {
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        // The order is chosen from the current flag: a paused drum gets the continue pair,
        // otherwise the pause pair. The flag itself changes only when the device later reports the
        // matching attribute.
        if (isUpPause) {
            orderMap.put(cmdBean.getContinueUp(), cmdBean.getContinueUpValue());     // 上筒开始
        } else {
            orderMap.put(cmdBean.getPauseUp(), cmdBean.getPauseUpValue());         // 上筒暂停
        }
        execDeviceOperation(null, orderMap, callback);
    }

    /**
     * 调用设备下筒暂停/开始操作
     */
    public void execDownPause(final UpCommonCallback<String> callback) {
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        // Lower-drum counterpart of execUpPause, choosing between the lower continue and pause
        // pairs from the current flag.
        if (isDownPause) {
            orderMap.put(cmdBean.getContinueDown(), cmdBean.getContinueDownValue());
        } else {
            orderMap.put(cmdBean.getPauseDown(), cmdBean.getPauseDownValue());
        }
        execDeviceOperation(null, orderMap, callback);
    }

    /**
     * 调用设备，结束洗涤操作
     *
     * @param orderCode       选择结束洗涤
     * @param userSelectValue 用户选择结束洗涤
     */
    public void execWashProcFinish(String orderCode, String userSelectValue, final UpCommonCallback<String> callback) {
        // Exactly one pair is sent, with the caller's key and value unchanged; nothing here checks
        // them against the command bean.
        LinkedHashMap<String, String> orderMap = new LinkedHashMap<>();
        Log.logger().debug("结束洗涤选择操作： cmd=" + orderCode + ", cmdValue=" + userSelectValue);
        orderMap.put(orderCode, userSelectValue);
        execDeviceOperation(null, orderMap, callback);
    }
}
