/*
 * Lists the three sequence column kinds, with the same names and codes -1, 0 and 1 as the first
 * three ListColumnType constants.
 */
package kd.bos.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表序列列类型
 *
 */
@SdkPublic
public enum SeqColumnType {
    // 非序列
    NotSeq(-1),
    
    // entity序列
    EntitySeq(0),
    
    // entryentity序列
    EntryEntitySeq(1);
    
    SeqColumnType(int value) {
        this.value = value;
    };
    
    public int getValue() {
        return value;
    };
    
    int value;
}
