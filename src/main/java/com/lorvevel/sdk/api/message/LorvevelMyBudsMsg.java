/*
 * Wraps find-my-buds info as a base message tagged FIND_ME_STATUS, holding the info object as its
 * content.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * The find-my-buds state.
 */
public class LorvevelMyBudsMsg extends LorvevelBaseMsg {
    public LorvevelMyBudsMsg(LorvevelMyBudsInfo content) {
        setMessageId(LorvevelMessageID.FIND_ME_STATUS);
        setMsgContent(content);
    }
}
