/*
 * Static helpers shared by the resource package. They cover hex encoding, null and blank checks,
 * CharSequence equality, dotted version comparison, and selecting, filtering and de-duplicating
 * UpResourceInfo lists. There are also string joining, recursive file deletion and log formatting.
 * filterInfoList sorts its result by name, and filterByLatestVersion keeps one info per type and
 * name pair by using compareVersion.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the helper utility for UpResource
 */
public final class UpResourceHelper {

    private static final String HEX_CHARACTER_STRING = "0123456789abcdef";

    /**
     * Writes two lowercase hex digits per byte, in array order. An empty array gives "", and a
     * null array throws NullPointerException.
     */
    public static String bytes2HexStr(byte[] source) {
        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : source) {
            stringBuilder.append(byte2HexStr(b));
        }

        return stringBuilder.toString();
    }

    public static String byte2HexStr(byte b) {
        // The mask removes sign extension before the shift. Example: (byte) 0xA5 is -91; (b &
        // 0xf0) >> 4 is 10, which maps to 'a', and b & 0x0f is 5, so the result is "a5".
        char c1 = HEX_CHARACTER_STRING.charAt((b & 0xf0) >> 4);
        char c2 = HEX_CHARACTER_STRING.charAt(b & 0x0f);
        return Character.toString(c1) + Character.toString(c2);
    }

    /**
     * A call with no arguments returns true; an explicit null array, as in noneNull((Object[])
     * null), returns false.
     */
    public static boolean noneNull(Object... obs) {
        if (obs == null) {
            return false;
        }

        for (Object ob : obs) {
            if (ob == null) {
                return false;
            }
        }
        return true;
    }

    public static int compareVersion(String version1, String version2) {
        // Equal strings return 0 before any parsing, so "abc" equals "abc" without a
        // NumberFormatException. A null version1 throws NullPointerException.
        if(version1.equals(version2)) {
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        // only the first three version segments are compared
        for(int i = 0; i < 3; i++) {
            // Segments are compared as text first, then parsed. Example: "1.2.10" vs "1.2.9" gives
            // 10 - 9 = 1. "01" vs "1" differ as text but parse to a difference of 0, which is
            // returned at once. Fewer than three segments throw ArrayIndexOutOfBoundsException if
            // the earlier segments match, and non-numeric segments throw NumberFormatException.
            if(! version1Array[i].equals(version2Array[i])) {
                return Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            }
        }
        return 0;
    }

    public static UpResourceInfo selectSpecificInfo(final List<UpResourceInfo> resourceInfoList, final UpResourceType type,
                                                    final String name, final String version) {
        // Returns null without scanning when there is no concrete type, name or version. Otherwise
        // the selector below returns the first exact match in list order.
        if (type == null || type == UpResourceType.ALL_RES
                || isBlank(name) || isBlank(version)) {
            return null;
        }

        return selectSpecificInfo(resourceInfoList, new UpResourceSelector() {

            @Override
            public UpResourceInfo selectFrom(List<UpResourceInfo> list) {
                String typeStr = type.getText();
                for (UpResourceInfo resourceInfo : list) {
                    if (UpResourceHelper.equals(typeStr, resourceInfo.getType())
                            && UpResourceHelper.equals(name, resourceInfo.getName())
                            && UpResourceHelper.equals(version, resourceInfo.getVersion())) {
                        return resourceInfo;
                    }
                }
                return null;
            }
        });
    }

    public static UpResourceInfo selectSpecificInfo(List<UpResourceInfo> resourceInfoList, UpResourceSelector selector) {
        // A null or empty list, or a null selector, returns null without calling the selector.
        if (resourceInfoList == null || resourceInfoList.isEmpty() || selector == null) {
            return null;
        }

        return selector.selectFrom(resourceInfoList);
    }


    public static List<UpResourceInfo> filterInfoList(List<UpResourceInfo> resourceInfoList, UpResourceFilter filter) {
        if (resourceInfoList == null || resourceInfoList.isEmpty()) {
            // This immutable empty list is the only case where the result is not a fresh,
            // modifiable copy.
            return Collections.emptyList();
        }

        List<UpResourceInfo> result;

        if (filter == null) {
            result = new ArrayList<UpResourceInfo>(resourceInfoList);
        } else {
            result = new ArrayList<UpResourceInfo>();

            for (UpResourceInfo resourceInfo : resourceInfoList) {
                if (filter.accept(resourceInfo)) {
                    result.add(resourceInfo);
                }
            }
        }

        // The sort is ascending by name. Collections.sort is stable, so infos with equal names
        // keep their input order. A null name throws NullPointerException inside compare.
        Collections.sort(result, new Comparator<UpResourceInfo>() {
            @Override
            public int compare(UpResourceInfo lhs, UpResourceInfo rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return result;
    }

    public static UpResourceFilter createNameAndTypeFilter(final String name, final String type) {
        return new UpResourceFilter() {
            @Override
            public boolean accept(UpResourceInfo resourceInfo) {
                // A null info is rejected. A null name or type argument matches only infos whose
                // field is also null.
                return resourceInfo != null && UpResourceHelper.equals(name, resourceInfo.getName())
                        && UpResourceHelper.equals(type, resourceInfo.getType());
            }
        };
    }

    /**
     * Blankness is judged with Character.isWhitespace, so "", "  " and "\t\n" are all blank.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        }

        for (int i = 0, len = str.length(); i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // Same reference, including both null, is equal. Two Strings use String.equals. Other
        // CharSequence types are compared char by char after the lengths match.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        if (cs1.length() != cs2.length()) {
            return false;
        }
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }

        for (int i = 0, length = cs1.length(); i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            // Only IOException is caught and logged at trace level; runtime exceptions from
            // close() still propagate.
            UpResourceLog.logger().trace(ex.getMessage(), ex);
        }
    }

    public static String concat(String connectText, String first, String... more) {
        // A null first throws NullPointerException in the StringBuilder constructor, while a null
        // element of more is appended as "null". Example: concat("|", "a", "b", "c") gives
        // "a|b|c".
        StringBuilder sb = new StringBuilder(first);

        if (more != null) {
            for (String m : more) {
                sb.append(connectText).append(m);
            }
        }
        return sb.toString();
    }

    public static List<UpResourceInfo> filterByLatestVersion(List<UpResourceInfo> resourceInfoList) {
        if (resourceInfoList == null) {
            return null;
        }

        Map<String, UpResourceInfo> resultMap = new HashMap<String, UpResourceInfo>();

        for (UpResourceInfo resourceInfo : resourceInfoList) {

            if (resourceInfo == null) {
                continue;
            }

            // The key is "type&name", so infos of the same name but different type are kept apart.
            String key = String.format("%s&%s", resourceInfo.getType(), resourceInfo.getName());
            UpResourceInfo existsInfo = resultMap.get(key);
            if (existsInfo == null) {
                resultMap.put(key, resourceInfo);
            } else {
                int compareResult = UpResourceHelper.compareVersion(resourceInfo.getVersion(), existsInfo.getVersion());
                // Only a strictly higher version replaces the stored one, so on equal versions the
                // first info seen stays. The returned list follows HashMap order, not input order.
                if (compareResult > 0) {
                    resultMap.put(key, resourceInfo);
                }
            }
        }

        return new ArrayList<UpResourceInfo>(resultMap.values());
    }

    public static boolean delete(File file) {
        // Deletes depth-first, because a directory can only be deleted once it is empty; the first
        // failed child stops the walk and leaves the remaining files in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    boolean succ = delete(f);
                    if (!succ) {
                        return false;
                    }
                }
            }
        }
        // This message is logged before file.delete() runs, so it also appears when that delete
        // fails.
        UpResourceLog.logger().debug("{} has been deleted.", file.getAbsolutePath());
        return file.delete();
    }

    public static String formatTypeName(UpResourceInfo resourceInfo) {
        return resourceInfo.getType() + '#' + resourceInfo.getName();
    }

    public static String formatResStr(UpResourceInfo resourceInfo) {
        return resourceInfo == null ? null : (formatTypeName(resourceInfo) + '@' + resourceInfo.getVersion());
    }

    public static String formatResStr(List<UpResourceInfo> resourceInfoList) {
        if (resourceInfoList == null) {
            return null;
        } else {
            StringBuffer buf = new StringBuffer();
            // A comma follows every entry, including the last one, and a null entry is written as
            // "null". Example: two infos give "t#a@1,t#b@2,".
            for (UpResourceInfo resourceInfo : resourceInfoList) {
                buf.append(formatResStr(resourceInfo)).append(',');
            }
            return buf.toString();
        }
    }

}
