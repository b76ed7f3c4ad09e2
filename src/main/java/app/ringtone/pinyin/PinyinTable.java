/*
 * Holds a fixed lookup from single Chinese characters to romanized readings, filled once when the
 * class is first loaded. Callers read it through the static LruCache.
 */
package app.ringtone.pinyin;

import androidx.collection.LruCache;

import java.util.HashMap;

public class PinyinTable {
    public static final LruCache<Character, String> pinyinMap;

    static {
        new HashMap<>();
        // The capacity of 35 equals the 35 entries put below, so all of them fit. Putting any
        // further entry evicts the least recently used one, and get returns null for a character
        // not in the table.
        pinyinMap = new LruCache<>(35);
        pinyinMap.put('\u4e50', "");
        pinyinMap.put('\u4e58', "sheng");
        pinyinMap.put('\u4e5c', "");
        pinyinMap.put('\u4ec7', "");
        pinyinMap.put('\u4f1a', "gui");
        pinyinMap.put('\u4fbf', "pian");
        pinyinMap.put('\u533a', "");
        pinyinMap.put('\u5355', "shan");
        pinyinMap.put('\u53c2', "shen");
        pinyinMap.put('\u53e5', "");
        pinyinMap.put('\u53ec', "shao");
        pinyinMap.put('\u5458', "");
        pinyinMap.put('\u5b93', "");
        pinyinMap.put('\u5f17', "");
        pinyinMap.put('\u6298', "she");
        pinyinMap.put('\u66fe', "zeng");
        pinyinMap.put('\u6734', "piao");
        pinyinMap.put('\u67e5', "");
        pinyinMap.put('\u6d17', "xian");
        pinyinMap.put('\u76d6', "");
        pinyinMap.put('\u796d', "");
        pinyinMap.put('\u79cd', "chong");
        pinyinMap.put('\u79d8', "");
        pinyinMap.put('\u7e41', "");
        pinyinMap.put('\u7f2a', "miao");
        pinyinMap.put('\u80fd', "");
        pinyinMap.put('\u8543', "");
        pinyinMap.put('\u8983', "");
        pinyinMap.put('\u89e3', "");
        pinyinMap.put('\u8c0c', "shan");
        pinyinMap.put('\u9002', "");
        pinyinMap.put('\u90fd', "");
        pinyinMap.put('\u963f', "");
        pinyinMap.put('\u96be', "ning");
        pinyinMap.put('\u9ed1', "");
    }
}
