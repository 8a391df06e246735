/*
 * Lists the kinds of list column, each with an int code. The sequence kinds use -1, 0 and 1 like
 * SeqColumnType, the total column uses 2, and merge, group, dynamic text and voucher-number
 * columns use 100 to 103.
 */
package kd.bos.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 列表column列类型
 *
 */
@SdkPublic
public enum ListColumnType {
    // 非序列
    NotSeq(-1),
    
    // entity序列
    EntitySeq(0),
    
    // entryentity序列
    EntryEntitySeq(1),
    
    // 分录合计
    DecimalColumn(2),
    
    // 合并列
    MergeColumn(100),
    
    // 列表分组
    ListColumnGroup(101),

    // 动态列表文本
    DynamicTextList(102),

    // 凭证号
    VoucherNo(103);
    
    ListColumnType(int value) {
        this.value = value;
    };
    
    public int getValue() {
        return value;
    };
    
    /**
     * The field is package-visible and not final, so code in this package can change an enum
     * constant's code.
     */
    int value;
}
