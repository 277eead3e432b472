/*
 * Package helpers for the engine: null-tolerant cloning of attributes and cautions, lookups of
 * group commands and data items, and a value-range check passed through to ValueRangeUtils.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.GroupCommand;
import com.galdarix.uhome.uplus.logic.model.ValueRange;
import com.galdarix.uhome.uplus.logic.model.ValueRange.DataItem;

import java.util.Collection;
import java.util.List;

final class LogicEngineUtils {

    /**
     * Null input yields null, and a failed clone is only logged at debug level and also yields
     * null.
     */
    static Attribute clone(Attribute attr) {
        if (attr != null) {
            try {
                return attr.clone();
            } catch (CloneNotSupportedException e) {
                Log.logger().debug(e.getMessage(), e);
            }
        }
        return null;
    }

    static Caution clone(Caution caution) {
        if (caution != null) {
            try {
                return caution.clone();
            } catch (CloneNotSupportedException e) {
                Log.logger().debug(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * 获取组合命令
     * <ul>
     * <li>形参名称比对的是GroupCmd.name和GroupCmd.code</li>
     * </ul>
     *
     * @param groupCmdList GroupCmd列表
     * @param cmdName      名称
     * @return GroupCmd
     */
    static GroupCommand getGroupCommandByName(List<GroupCommand> groupCmdList, String cmdName) {
        // A null name matches nothing; otherwise each group is tested on name, then on code, and
        // the first match in list order wins.
        if (cmdName == null) {
            return null;
        }

        for (GroupCommand groupCommand : groupCmdList) {
            if (cmdName.equals(groupCommand.getName())) {
                return groupCommand;
            }
            if (CommonHelper.equals(cmdName, groupCommand.getCode())) {
                return groupCommand;
            }
        }

        return null;
    }

    /**
     * 获取组合命令
     * <ul>
     * <li>传入的命令列表的顺序与已配置组合命令中相应的命令项顺序可能不一致</li>
     * <li>若有多个组合命令，则取第1个</li>
     * </ul>
     *
     * @param groupCmdList groupCmdList, 不可为NULL
     * @param cmdNameList  命令名称列表
     * @return GroupCmd instance.
     */
    static GroupCommand getGroupCommandByAttrList(List<GroupCommand> groupCmdList, Collection<String> cmdNameList) {
        // Without this guard an empty name list would match the first group, since containsAll of
        // an empty collection is true.
        if (cmdNameList == null || cmdNameList.isEmpty()) {
            return null;
        }

        for (GroupCommand groupCommand : groupCmdList) {
            // Order is ignored: a group with attributes a, b, c matches the names c and a, and the
            // first such group is returned.
            if (groupCommand.getAttrNameList().containsAll(cmdNameList)) {
                return groupCommand;
            }
        }

        return null;
    }

    /**
     * Matches on data only, not on code, skipping null entries; the array itself must be non-null.
     */
    static DataItem getDataItem(DataItem[] dataItemList, String value) {
        for (DataItem dataItem : dataItemList) {
            if (dataItem == null) {
                continue;
            }
            if (CommonHelper.equals(dataItem.getData(), value)) {
                return dataItem;
            }
        }
        return null;
    }

    /**
     * Compares by identity, so the item must be the very instance stored in the array; -1 means
     * absent or a null argument.
     */
    static int getDataItemIndex(DataItem[] dataItemList, DataItem dataItem) {
        if (dataItemList == null || dataItem == null) {
            return -1;
        }

        int index = -1;
        for (int i = 0; i < dataItemList.length; i++) {
            if (dataItem == dataItemList[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * valueRange must be non-null, because ValueRangeUtils.contains reads its type straight away.
     */
    static boolean checkValueRange(String value, ValueRange valueRange) {
        if (ValueRangeUtils.contains(valueRange, value)) {
            return true;
        }
        return false;
    }
}
