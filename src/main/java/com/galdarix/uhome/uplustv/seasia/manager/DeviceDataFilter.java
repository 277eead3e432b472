/*
 * Turns live device readings into one-shot alerts for TV notifications, so each abnormal condition
 * is reported once rather than on every update. Each check reads a named engine attribute, uses
 * -1000 as the "not reported" marker, and keeps a per-device armed flag in a static map. A device
 * with no entry counts as armed. An abnormal reading on an armed device returns an alert and
 * disarms it, and a normal reading re-arms it. The dehumidifier, air-cube and fresh-air checks
 * share careMap, so all three read and write one flag per device id.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import com.galdarix.uhome.core.util.CommonUtil;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDevice;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceDataFilter {
	/**
	 * Armed flags keyed by device id, where true means the next abnormal reading alerts; a missing
	 * key is read as true by the get*PreStatus helpers.
	 */
	private static Map<String, Boolean> careMap = new HashMap<>();
    private static Map<String, Boolean> temperatureColdMap = new HashMap<>();
	private static Map<String, Boolean> temperatureHeatMap = new HashMap<>();
	private static Map<String, Boolean> filterMap = new HashMap<>();
	
	/**
	 * The flag string maps to 1 for "true" and to 2 for anything else, and it stays -1000 when the
	 * attribute is absent. Example: "true" on an armed device returns true and stores false; a
	 * second "true" returns false; "false" stores true, so the next "true" alerts again. A missing
	 * attribute leaves the state unchanged.
	 */
	public static boolean airConditionDataChange(DevCard devCard){
		LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
		if(device == null){
			return false;
		}
		int localFilterChangeFlag = -1000;
		Attribute localFilterChangeFlagObj = device.getEngineAttributeByName("localFilterChangeFlag");
		if(localFilterChangeFlagObj != null){
			localFilterChangeFlag = "true".equals(localFilterChangeFlagObj.getValue()) ? 1:2;
		}

		String deviceId = devCard.getDeviceInfo().getDeviceId();
		boolean selfStatus = getFilterPreStatus(deviceId);
		
		if(localFilterChangeFlag == 1 && selfStatus){
			filterMap.put(deviceId, false);
			return true;
		}else if(localFilterChangeFlag == 2){
			filterMap.put(deviceId, true);
		}
		return false;
	}
	
	
	/**
	 * Returns 0 for no alert, 1 for cold and 2 for heat. The two ranges, 18 or below and above 27,
	 * cannot both match. Example: 16 on a fresh device gives 1 and disarms cold; 20 re-arms cold;
	 * 30 gives 2 and disarms heat; 25 re-arms heat.
	 */
	public static int deviceTemperatureChange(DevCard devCard){
		int flag = 0;
		LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
		if(device == null){
			return flag;
		}
		int temperatureInfo = -1000;
		Attribute attribute = device.getEngineAttributeByName("indoorTemperature");
		if(attribute != null){
			temperatureInfo = CommonUtil.getIntValue(attribute.getValue());
		}
		
		// A value of -1000 from the parser is handled the same as a missing attribute, and no
		// flags are touched.
		if(temperatureInfo == -1000){
			return flag;
		}
		
		String deviceId = devCard.getDeviceInfo().getDeviceId();
		boolean coldSelfStatus = getColdPreStatus(deviceId);
		// cold alarm: fires once until the temperature rises above 18 again
		if((temperatureInfo <= 18) && coldSelfStatus){
			temperatureColdMap.put(deviceId, false);
			flag = 1;
		} else {
			if(temperatureInfo > 18){
				temperatureColdMap.put(deviceId, true);
			}
		}
		
		boolean heatSelfStatus = getHeatPreStatus(deviceId);
		// heat alarm: fires once until the temperature drops to 27 or below again
		if((temperatureInfo > 27) && heatSelfStatus){
			temperatureHeatMap.put(deviceId, false);
			flag = 2;
		} else if(temperatureInfo <= 27){
			temperatureHeatMap.put(deviceId, true);
		}

		return flag;
	}
	
	
	/**
	 * Example: 75 on an armed device returns true and disarms careMap; a later 72 returns false
	 * with no change; 70 re-arms it.
	 */
	public static boolean dehumidifierDataChange(DevCard devCard){
		
		LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
		if(device == null){
			return false;
		}
		int humidityInfo = -1000;
		Attribute attribute = device.getEngineAttributeByName("indoorHumidity");
		if(attribute != null){
			humidityInfo = CommonUtil.getIntValue(attribute.getValue());
		}
		
		if(humidityInfo == -1000){
			return false;
		}

		String deviceId = devCard.getDeviceInfo().getDeviceId();
		boolean selfStatus = getPreStatus(deviceId);
		
		if((humidityInfo > 70) && selfStatus){
			careMap.put(deviceId, false);
			return true;
		} else if(humidityInfo <= 70){
			careMap.put(deviceId, true);
		}
		
		return false;
	}

    public static boolean airCubeDataChange(DevCard devCard){
	    
		LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
		if(device == null) {
		    return false;
		}

		int pm25 = -1000;
		Attribute attribute_pm25 = device.getEngineAttributeByName("pm2p5Value");
		if(attribute_pm25 != null) {
		    pm25 = CommonUtil.getIntValue(attribute_pm25.getValue());
		}

		int voc = -1000;
		Attribute attribute_voc = device.getEngineAttributeByName("vocValue");
		if(attribute_voc != null) {
		    voc = CommonUtil.getIntValue(attribute_voc.getValue());
		}

		// remind when a value exceeds its threshold and no reminder is pending; reset once both values are known and back under the thresholds
		String deviceId = devCard.getDeviceInfo().getDeviceId();
		boolean selfStatus = getPreStatus(deviceId);

        // A missing value stays at -1000, so it can never exceed a threshold. Example: pm25 160
        // with voc missing still alerts on an armed device.
        if (((pm25 > 150) || (voc > 500)) && selfStatus) {
            careMap.put(deviceId, false);
            return true;
        } else {
			// Re-arming needs both readings, so a device reporting only one value stays disarmed
			// after its first alert.
			if ((pm25 <= 150) && (voc <= 500) && (pm25 != -1000) && (voc != -1000)){
			    careMap.put(deviceId, true);
            }
		    return false;
        }
	}

	public static boolean airFreshDataChange(DevCard devCard) {

		LogicEngineDevice device = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());
		if (device == null) {
			return false;
		}
		int co2 = -1000;
		Attribute attribute_co2 = device.getEngineAttributeByName("co2Value");
		if(attribute_co2 != null) {
			co2 = CommonUtil.getIntValue(attribute_co2.getValue());
		}
		int ch2o = -1000;
		Attribute attribute_ch2o = device.getEngineAttributeByName("ch2oValue");
		if(attribute_ch2o != null) {
			ch2o = CommonUtil.getIntValue(attribute_ch2o.getValue());
		}

		// thresholds: co2 1000, ch2o 60
		String deviceId = devCard.getDeviceInfo().getDeviceId();
		boolean selfStatus = getPreStatus(deviceId);

		// Same pattern as airCubeDataChange: either value over its limit alerts, and both must be
		// known and within limits to re-arm.
		if (((co2 > 1000) || (ch2o > 60)) && selfStatus) {
			careMap.put(deviceId, false);
			return true;
		} else {
			if ((co2 <= 1000) && (ch2o <= 60) && (co2 != -1000) && (ch2o != -1000)){
				careMap.put(deviceId, true);
			}
			return false;
		}
	}

	/**
	 * Reads careMap twice; a missing entry counts as armed, so the first abnormal reading from a
	 * new device alerts.
	 */
	private static boolean getPreStatus(String deviceId){
		return careMap.get(deviceId) == null ? true : careMap.get(deviceId);
	}
	
	private static boolean getColdPreStatus(String deviceId){
		return  temperatureColdMap.get(deviceId) == null ? true : temperatureColdMap.get(deviceId);
	}
	
	private static boolean getHeatPreStatus(String deviceId){
		return temperatureHeatMap.get(deviceId) == null ? true : temperatureHeatMap.get(deviceId);
	}
	private static boolean getFilterPreStatus(String deviceId){
		return  filterMap.get(deviceId) == null ? true : filterMap.get(deviceId);
	}
}
